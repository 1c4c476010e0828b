/*
 * Static drawing helpers for panels, buttons and number counters, all sharing the images and
 * buttons that loadImages fills, so loadImages has to run before any other method. drawFrame
 * paints the two-tone bevelled row box used by drawLabelPair, drawCenteredText and ScrollingLabel.
 * drawFramedBox builds a tiled background with tiled edges and optional corners from frameImages.
 * drawButtonFrame assembles a cap, a tiled middle and a mirrored cap from boxImages and paints a
 * Button in it; drawConfirmCancel calls it twice. Text too wide for its row scrolls through one
 * shared scrollOffset each time a highlighted row is drawn.
 */
package game.fight;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.graphics.Button;
import main.ResourceManager;
import main.SpriteCache2;

/**
 * Static helper class that draws common UI decorations (bordered boxes,
 * label pairs, centred text, confirm/cancel pairs) onto a Graphics context.
 */
public final class UiDrawer {

    /**
     * Slots read here: 0 and 4 are the corner images for drawFramedBox variants 0 and 1, 1 is its
     * background tile, 2 and 3 its horizontal and vertical edge tiles, and 5 and 6 the cap and
     * tile of drawTrack.
     */
    private static Image[] frameImages;
    /**
     * drawButtonFrame picks row colorIndex * 3 + styleIndex, so valid pairs give rows 0 to 5.
     */
    private static Image[][] boxImages;
    /**
     * Entry i is the digit image given to counters[i] and returned by getNumberImage(i).
     */
    private static Image[] numberImages;
    private static Button[] buttons;
    private static NumberDisplay[] counters;
    private static Image[] rollImages;
    private static Image addImage;
    private static Image addImage2;
    private static Image subImage;
    public static Button[] menuButtons;

    /**
     * Entry i pairs with buttons[i] from SpriteCache2, so findButton depends on both arrays
     * keeping the same order; a label that occurs twice, as entries 23 and 32 do, always resolves
     * to the first.
     */
    private static String[] labels = {
            "\u5c5e\u6027",
            "\u80cc\u5305",
            "\u6280\u80fd\u6811",
            "\u4efb\u52a1",
            "\u7cfb\u7edf",
            "\u4e3b\u7ebf\u4efb\u52a1",
            "\u652f\u7ebf\u4efb\u52a1",
            "\u653b\u51fb\u529b",
            "\u667a\u529b",
            "\u66b4\u51fb\u4f24\u5bb3",
            "\u8fd0\u6c14",
            "\u58f0\u671b\u503c",
            "\u5269\u4f59\u6280\u80fd\u70b9",
            "\u91d1\u5e01",
            "\u7269\u54c1",
            "\u5356\u51fa",
            "\u8d2d\u4e70",
            "\u8d2d\u4e70\u6210\u529f",
            "\u51fa\u552e\u6210\u529f",
            "\u603b\u4ef7",
            "\u9576\u5d4c",
            "\u53d6\u6d88",
            "\u786e\u8ba4\u5f69\u8272",
            "\u8fd4\u56de",
            "\u53d6\u6d88\u5f69\u8272",
            "\u9053\u5177",
            "\u88c5\u5907",
            "\u7279\u6b8a",
            "\u8bfb\u53d6\u6e38\u620f",
            "\u5b58\u50a8\u6e38\u620f",
            "\u8bbe\u7f6e",
            "\u5e2e\u52a9",
            "\u8fd4\u56de",
            "\u4e3b\u83dc\u5355",
            "\u9576\u5d4c\u5f69\u8272",
            "\u5546\u5e97",
            "\u91d1\u5e01\u5f69\u8272",
            "\u5546\u57ce",
            "\u9ec4\u5e1d",
            "\u7b49\u7ea7",
            "\u83dc\u5355",
            "\u4f7f\u7528",
            "\u9500\u6bc1",
            "\u6570\u91cf",
            "\u51fa\u552e",
            "\u5c5e\u6027\u9009\u4e2d",
            "\u80cc\u5305\u9009\u4e2d",
            "\u6280\u80fd\u6811\u9009\u4e2d",
            "\u4efb\u52a1\u9009\u4e2d",
            "\u7cfb\u7edf\u9009\u4e2d"
    };

    /**
     * Shared by drawLabelPair and drawCenteredText and decremented once per highlighted
     * overflowing draw, so two such rows drawn in one frame each advance it; it keeps its value
     * when the highlight moves to another row.
     */
    private static int scrollOffset = 0;

    /**
     * An IOException ends the remaining loads in the try block, yet the counters and buttons below
     * are still created.
     */
    public static void loadImages() {
        boxImages = new Image[6][3];
        try {
            for (int i = 0; i < 6; i++) {
                boxImages[i][0] = Image.createImage("/GameUIRes/Box/box" + i + "0.png"); // end cap
                boxImages[i][1] = Image.createImage("/GameUIRes/Box/box" + i + "1.png"); // middle tile
                // Only rows 3 to 5 load a third image; rows 0 to 2 keep null in that slot.
                if (i > 2) {
                    boxImages[i][2] = Image.createImage("/GameUIRes/Box/box" + i + "2.png");
                }
            }

            frameImages = new Image[12];
            for (int i = 0; i < frameImages.length; i++) {
                frameImages[i] = Image.createImage("/GameUIRes/bg/bg" + i + ".png");
            }
            Image.createImage("/GameUIRes/Box/box43.png");

            numberImages = new Image[6];
            for (int i = 0; i < numberImages.length; i++) {
                numberImages[i] = Image.createImage("/GameUIRes/num/num" + i + ".png");
            }

            rollImages = new Image[2];
            for (int i = 0; i < rollImages.length; i++) {
                rollImages[i] = Image.createImage("/GameUIRes/Box/rollbox" + i + ".png");
            }

            // These three are loaded only while still null, so repeat calls keep them while every
            // array above is rebuilt.
            if (addImage == null) {
                addImage = Image.createImage("/GameUIRes/num/add.png");
            }

            if (addImage2 == null) {
                addImage2 = Image.createImage("/GameUIRes/num/add2.png");
            }

            if (subImage == null) {
                subImage = Image.createImage("/GameUIRes/num/sub.png");
            }
        } catch (IOException e) {
        }

        // Button order must match labels, since findButton maps a label's position straight to
        // this array.
        buttons = SpriteCache2.getFontSprites();
        findButton("\u6570\u91cf");
        counters = new NumberDisplay[6];

        // Counters 0 to 2 are set up with 5 and counters 3 to 5 with 8, each bound to the digit
        // image of the same index.
        counters[0] = new NumberDisplay(0, 0, 0, 0);
        counters[0].setDigitImage(numberImages[0], (byte) 5);
        counters[1] = new NumberDisplay(0, 0, 0, 0);
        counters[1].setDigitImage(numberImages[1], (byte) 5);
        counters[2] = new NumberDisplay(0, 0, 0, 0);
        counters[2].setDigitImage(numberImages[2], (byte) 5);
        counters[3] = new NumberDisplay(0, 0, 0, 0);
        counters[3].setDigitImage(numberImages[3], (byte) 8);
        counters[4] = new NumberDisplay(0, 0, 0, 0);
        counters[4].setDigitImage(numberImages[4], (byte) 8);
        counters[5] = new NumberDisplay(0, 0, 0, 0);
        counters[5].setDigitImage(numberImages[5], (byte) 8);

        menuButtons = new Button[2];
        menuButtons[0] = findButton("\u786e\u8ba4\u5f69\u8272");
        menuButtons[1] = findButton("\u53d6\u6d88\u5f69\u8272");
    }

    public static Image getNumberImage(int digit) {
        return numberImages[digit];
    }

    /**
     * Draws a fixed 120-pixel bar at x 28, y 55 from a cap, a tiled middle and a right cap; the x,
     * y and width arguments are not read.
     */
    public static void drawTrack(Graphics g, int x, int y, int width) {
        int trackX = 28 + frameImages[5].getWidth();
        int trackWidth = 120 - (frameImages[5].getWidth() << 1);
        int trackHeight = frameImages[5].getHeight();
        // One extra tile covers the remainder and the clip trims the overshoot: a cap 8 wide and a
        // tile 10 wide give trackX 36, trackWidth 104 and 11 tiles.
        int repeatCount = trackWidth / frameImages[6].getWidth() + 1;

        g.setClip(28, 55, 120, trackHeight);

        for (int i = 0; i < repeatCount; i++) {
            g.drawImage(frameImages[6], trackX + i * frameImages[6].getWidth(), 55, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(frameImages[5], 28, 55, Graphics.TOP | Graphics.LEFT);

        // The right cap is the left one mirrored.
        ResourceManager.drawRegion(
                g,
                frameImages[5],
                0, 0, frameImages[5].getWidth(), frameImages[5].getHeight(),
                2, trackX + trackWidth, 55,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Variant 0 insets the fill 2 pixels horizontally and 4 vertically and uses corner image 0.
     * Variant 1 has no inset and uses image 4. Any other variant has no inset and no corners, and
     * it leaves the clip on the fill rectangle. Width 100, height 50 and variant 0 give a 96 by 42
     * fill at x + 2, y + 4.
     */
    public static void drawFramedBox(Graphics g, int x, int y, int width, int height, byte variant) {
        int insetX = 0;
        int insetY = 0;
        Image cornerImage = null;

        if (variant == 0) {
            insetX = 2;
            insetY = 4;
            cornerImage = frameImages[0];
        } else if (variant == 1) {
            insetX = 0;
            insetY = 0;
            cornerImage = frameImages[4];
        }

        int fillX = x + insetX;
        int fillY = y + insetY;
        int fillWidth = width - (insetX << 1);
        int fillHeight = height - (insetY << 1);

        g.setClip(fillX, fillY, fillWidth, fillHeight);

        // Tiles start at the outer x, y rather than the inset corner, and the extra row and column
        // cover any remainder, which the clip then trims.
        int repeatX = fillWidth / frameImages[1].getWidth() + 1;
        int repeatY = fillHeight / frameImages[1].getHeight() + 1;

        for (int i = 0; i < repeatX; i++) {
            for (int j = 0; j < repeatY; j++) {
                g.drawImage(frameImages[1], x + i * frameImages[1].getWidth(), y + j * frameImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        int topBottomRepeat = fillWidth / frameImages[2].getWidth() + 1;
        int leftRightRepeat = fillHeight / frameImages[3].getHeight() + 1;

        for (int i = 0; i < topBottomRepeat; i++) {
            g.drawImage(frameImages[2], fillX + i * frameImages[2].getWidth(), fillY, Graphics.TOP | Graphics.LEFT);

            // The bottom edge is placed so its lower side meets the bottom of the fill rectangle.
            g.drawImage(
                    frameImages[2],
                    fillX + i * frameImages[2].getWidth(),
                    fillY + fillHeight - frameImages[2].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < leftRightRepeat; i++) {
            g.drawImage(frameImages[3], fillX, fillY + i * frameImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

            g.drawImage(
                    frameImages[3],
                    fillX + fillWidth - frameImages[3].getWidth(),
                    fillY + i * frameImages[3].getHeight(),
                    Graphics.TOP | Graphics.LEFT);
        }

        if (cornerImage != null) {
            // Corners sit on the outer box, outside the inset clip, so the clip is reopened to the
            // whole screen first.
            g.setClip(0, 0, 176, 220);

            g.drawImage(cornerImage, x, y, Graphics.TOP | Graphics.LEFT);

            // The other three corners mirror or rotate the first.
            ResourceManager.drawRegion(
                    g,
                    cornerImage,
                    0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
                    2, x + width, y,
                    Graphics.TOP | Graphics.RIGHT);

            ResourceManager.drawRegion(
                    g,
                    cornerImage,
                    0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
                    3, x + width, y + height,
                    Graphics.BOTTOM | Graphics.RIGHT);

            ResourceManager.drawRegion(
                    g,
                    cornerImage,
                    0, 0, cornerImage.getWidth(), cornerImage.getHeight(),
                    1, x, y + height,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Draws a row frame of font height plus 2, with leftText 4 pixels in and rightText ending 4
     * pixels before the right side. A leftText wider than rowWidth minus the right text minus 4 is
     * clipped to rowWidth minus the right text minus 14 and, when highlighted, scrolled. For
     * example, rowWidth 150, right text 30 and left text 130 give a 106-pixel window, with
     * scrollOffset wrapping from below -130 back to 106.
     */
    public static void drawLabelPair(
            Graphics g,
            byte unusedA,
            byte unusedB,
            int rowWidth,
            int x,
            int y,
            boolean highlighted,
            String leftText,
            String rightText,
            int textColor) {
        int rightBoxWidth = TextRenderer.font.stringWidth(rightText);
        int leftTextWidth = TextRenderer.font.stringWidth(leftText);
        int rowHeight = TextRenderer.fontHeight + 2;

        drawFrame(g, x, y, rowWidth, rowHeight, highlighted);

        if (leftTextWidth > rowWidth - rightBoxWidth - 4) {
            g.setClip(x, y, rowWidth - rightBoxWidth - 14, rowHeight);
        }

        int textX = x + 4;
        int textY = y + 1;

        g.setColor(textColor);

        if (leftTextWidth > rowWidth - rightBoxWidth - 4) {
            if (highlighted) {
                scrollOffset--;
                if (scrollOffset < -leftTextWidth) {
                    scrollOffset = rowWidth - rightBoxWidth - 14;
                }

                g.drawString(leftText, textX + scrollOffset, textY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(leftText, textX, textY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawString(leftText, textX, textY, Graphics.TOP | Graphics.LEFT);
        }

        // The clip is reset before the right text is drawn so it is not cut by the narrowed
        // left-text clip.
        g.setClip(0, 0, 176, 220);

        int rightTextX = x + (rowWidth - 4 - TextRenderer.font.stringWidth(rightText));
        int rightTextY = y + 1;

        g.drawString(rightText, rightTextX, rightTextY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres text in a frame of font height plus 2. Text wider than frameWidth minus 4 is clipped
     * there and, when highlighted, scrolls through scrollOffset, wrapping from below minus its
     * width back to frameWidth minus 4.
     */
    public static void drawCenteredText(
            Graphics g,
            int frameWidth,
            int x,
            int y,
            boolean highlighted,
            String text,
            int unused,
            int textColor) {
        int textWidth = TextRenderer.font.stringWidth(text);
        int rowHeight = TextRenderer.fontHeight + 2;

        drawFrame(g, x, y, frameWidth, rowHeight, highlighted);

        if (textWidth > frameWidth - 4) {
            g.setClip(x, y, frameWidth - 4, rowHeight);
        }

        int freeSpace = frameWidth - TextRenderer.font.stringWidth(text);
        // An odd leftover pixel goes to the left margin, so frame 60 and text 41 place the text at
        // x + 10. Overflowing text has negative free space, so frame 60 and text 80 start it at x
        // - 10, with its first pixels clipped.
        int textX = x + (freeSpace / 2 + freeSpace % 2);
        int textY = y + 1;

        g.setColor(textColor);

        if (textWidth > frameWidth - 4) {
            if (highlighted) {
                scrollOffset--;
                if (scrollOffset < -textWidth) {
                    scrollOffset = frameWidth - 4;
                }

                g.drawString(text, textX + scrollOffset, textY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.drawString(text, textX, textY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 220);
    }

    /**
     * Row colorIndex * 3 + styleIndex of boxImages must exist and hold both images; colorIndex 1
     * with styleIndex 0 picks row 3. The middle tile is clipped to the span between the caps, and
     * the right cap is the left one drawn with transform 2 at x + trackWidth - leftWidth.
     */
    public static void drawButtonFrame(
            Graphics g,
            byte colorIndex,
            byte styleIndex,
            int trackWidth,
            int x,
            int y,
            boolean highlighted,
            Button button,
            int alignMode) {
        int imageIndex = colorIndex * 3 + styleIndex;

        Image leftImage = boxImages[imageIndex][0];
        Image centerImage = boxImages[imageIndex][1];

        int centerHeight = centerImage.getHeight();
        int centerWidth = centerImage.getWidth();
        int repeatCount = trackWidth / centerWidth + 1;

        int leftWidth = leftImage.getWidth();

        g.drawImage(leftImage, x, y, Graphics.TOP | Graphics.LEFT);

        g.setClip(x + leftWidth, y, trackWidth - (leftWidth << 1), centerHeight);

        for (int i = 0; i < repeatCount; i++) {
            g.drawImage(centerImage, x + leftWidth + i * centerWidth, y, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 176, 220);

        ResourceManager.drawRegion(
                g,
                leftImage,
                0, 0, leftImage.getWidth(), leftImage.getHeight(),
                2, x + trackWidth - leftWidth, y,
                Graphics.TOP | Graphics.LEFT);

        // The highlight border uses drawFrame's highlighted colours: light on the top and the
        // upper half of the sides, darker on the bottom and the lower half.
        if (highlighted) {
            int borderHeight = centerHeight - 2;
            int borderWidth = trackWidth - 1;

            int borderX = x;
            int borderY = y;

            g.setColor(0xf8f8a8);
            g.drawLine(borderX + 1, borderY, borderX + borderWidth - 1, borderY);
            g.drawLine(borderX, borderY + 1, borderX, borderY + borderHeight / 2);
            g.drawLine(borderX + borderWidth, borderY + 1, borderX + borderWidth, borderY + borderHeight / 2);

            g.setColor(0xf8b028);
            g.drawLine(borderX + 1, borderY + borderHeight, borderX + borderWidth - 1, borderY + borderHeight);
            g.drawLine(borderX, borderY + 1 + borderHeight / 2, borderX, borderY + borderHeight - 1);
            g.drawLine(
                    borderX + borderWidth,
                    borderY + 1 + borderHeight / 2,
                    borderX + borderWidth,
                    borderY + borderHeight - 1);
        }

        int backgroundHeight = boxImages[colorIndex * 3 + styleIndex][1].getHeight();

        // Graphics.LEFT and RIGHT keep 4 pixels from the nearer end. Any other mode centres the
        // button, with an odd leftover pixel on the left. The button is then centred vertically on
        // the middle tile's height.
        if (alignMode == Graphics.LEFT) {
            x += 4;
        } else if (alignMode == Graphics.RIGHT) {
            x += trackWidth - 4 - button.getWidth();
        } else {
            int freeSpace = trackWidth - button.getWidth();
            x += freeSpace / 2 + freeSpace % 2;
        }

        button.paint(g, x, y + (backgroundHeight - button.getHeight()) / 2, (byte) 0);
    }

    /**
     * Linear search that returns the button at the first matching label's position, or null when
     * none matches; a null targetLabel throws NullPointerException.
     */
    public static Button findButton(String targetLabel) {
        for (int i = 0; i < labels.length; i++) {
            if (targetLabel.equals(labels[i])) {
                return buttons[i];
            }
        }

        return null;
    }

    /**
     * index must be 0 to 5. The counter is centred on centerX, so a 30-pixel-wide value at centerX
     * 88 starts at x 73. An iconType other than 0, 1 or 2 draws no sign icon.
     */
    public static void drawCounter(Graphics g, int centerX, int y, int value, int index, int iconType) {
        counters[index].setValue(value);

        int drawX = centerX - counters[index].getWidth() / 2;

        if (iconType == 0) {
            // The sign icon is anchored top-right, so it ends exactly where the digits begin.
            g.drawImage(subImage, drawX, y, Graphics.TOP | Graphics.RIGHT);
        } else if (iconType == 1) {
            g.drawImage(addImage, drawX, y, Graphics.TOP | Graphics.RIGHT);
        } else if (iconType == 2) {
            g.drawImage(addImage2, drawX, y, Graphics.TOP | Graphics.RIGHT);
        }

        counters[index].paintAt(g, drawX, y);
    }

    /**
     * pair needs two entries. Both 55-pixel buttons are drawn 18 pixels above y, one at x and one
     * ending at x + width, so x 0 and width 176 put the second at 121.
     */
    public static void drawConfirmCancel(Graphics g, int x, int y, int width, Button[] pair) {
        g.setClip(0, 0, 176, 220);

        drawButtonFrame(g, (byte) 0, (byte) 0, 55, x, y - 18, false, pair[0], Graphics.HCENTER);
        drawButtonFrame(g, (byte) 0, (byte) 0, 55, x + width - 55, y - 18, false, pair[1], Graphics.HCENTER);
    }

    /**
     * After the 2-pixel height reduction, the box is width + 1 by height - 1 pixels, with a
     * lighter upper half, a darker lower half and a two-pixel third colour where they meet on each
     * side. Height 16 becomes 14 with halfHeight 7: the top fill covers rows 1 to 6, the band
     * repaints row 6, and the lower fill covers rows 7 to 13, above the bottom line at row 14.
     */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean highlighted) {
        height -= 2;

        g.setClip(x, y, width + 1, height + 1);

        int topModeColor;
        int sideModeColor;
        int zeroModeColor;

        if (highlighted) {
            topModeColor = 0xf8f8a8;
            sideModeColor = 0xf8b028;
            zeroModeColor = 0xf8b028;
        } else {
            topModeColor = 0xc8d2bc;
            sideModeColor = 0x5a6659;
            zeroModeColor = 0x99A19C;
        }

        int halfHeight = height / 2;
        int borderX = x;
        int borderY = y;

        g.setColor(topModeColor);
        g.drawLine(borderX + 1, borderY, borderX + width - 1, borderY);
        g.drawLine(borderX, borderY + 1, borderX, borderY + halfHeight);
        g.drawLine(borderX + width, borderY + 1, borderX + width, borderY + halfHeight);

        g.setColor(sideModeColor);
        g.drawLine(borderX + 1, borderY + height, borderX + width - 1, borderY + height);
        g.drawLine(borderX, borderY + 1 + halfHeight, borderX, borderY + height - 1);
        g.drawLine(borderX + width, borderY + 1 + halfHeight, borderX + width, borderY + height - 1);

        g.setColor(zeroModeColor);
        g.drawLine(borderX, borderY + halfHeight - 1, borderX, borderY + halfHeight);
        g.drawLine(borderX + width, borderY + halfHeight - 1, borderX + width, borderY + halfHeight);

        g.setColor(0x344874);
        g.fillRect(borderX + 1, borderY + 1, width - 1, halfHeight - 1);

        g.setColor(0x2f3b69);
        g.fillRect(borderX + 1, borderY + halfHeight - 1, width - 1, 1);

        g.setColor(0x232e5b);
        g.fillRect(borderX + 1, borderY + halfHeight, width - 1, height - halfHeight);

        g.setClip(0, 0, 176, 220);
    }
}
