/*
 * Draws a framed one-line label whose text, when wider than the widget, moves left one pixel per
 * update and wraps back in from the right edge. setText measures the text and resets the shift,
 * update advances it, and paint adds it to textX inside the text clip.
 */
package game.fight;

import javax.microedition.lcdui.Graphics;

/**
 * A single-line label that supports automatic horizontal text scrolling.
 * When the text width exceeds the widget width the text continuously scrolls
 * from right to left on each update tick.
 */
public final class ScrollingLabel
        extends TextLabel
        implements Updatable {

    private int scrollOffset = 0;
    private int fullTextWidth;

    public ScrollingLabel(int posX, int posY, int width, int height) {
        super(12, 174, 151, height);
        setTextBounds(13, 174, 149, height);
        kind = 79;
    }

    public final void setText(String newText) {
        text = newText;
        fullTextWidth = TextRenderer.font.stringWidth(newText);
        scrollOffset = 0;
    }

    /**
     * With width 151 and text 200 wide, the offset runs 0, -1, ... down to -200, then jumps to 151
     * so the text re-enters at the right; text that fits never moves.
     */
    public final void update(int elapsedTime) {
        if (fullTextWidth > width) {
            scrollOffset--;
            if (scrollOffset <= -fullTextWidth) {
                scrollOffset = width;
            }
        }
    }

    public final void paint(Graphics g) {
        UiDrawer.drawFrame(g, x - 2, y + (20 - height) / 2, width + 4, height, false);
        g.setClip(x, y, width, height);
        if (fillColor >= 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (text != null) {
            g.setColor(textColor);
            g.setClip(textX, textY, textWidth, textHeight);
            if (shadowColor >= 0) {
                TextRenderer.drawOutlinedString(
                        g, text, textColor, shadowColor,
                        textX + scrollOffset, textY,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawString(text, textX + scrollOffset, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Restores the full 176 by 220 screen clip so later drawing is not cut to this label.
        g.setClip(0, 0, 176, 220);
    }
}
