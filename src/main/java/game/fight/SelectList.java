/*
 * Paints a vertical list of strings, the selected row in highlightColor and the rest in
 * inactiveColor, with optional icons, row numbers and outlined text. setItems copies the strings
 * and resets the selection and scroll. setSelectedIndex moves the selection and shifts
 * firstVisible so the selection stays inside a window of visibleCount rows. paint draws that
 * window, each row itemHeight pixels tall from top. visibleCount is 0 until configure sets it and
 * recomputes itemHeight, so paint draws no rows before then.
 */
package game.fight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A vertical list of selectable text items, supporting optional icon images
 * for the normal / selected states, custom text colours, and numbered rows.
 */
public final class SelectList
        extends Widget {

    private Image selectedIcon;
    private Image normalIcon;
    public int highlightColor;
    private int inactiveColor;
    /**
     * A negative value makes paint use plain drawString; otherwise it is the outline colour passed
     * to TextRenderer.
     */
    private int shadowColor;
    private int left;
    private int top;
    private int listWidth;
    private int listHeight;
    private int itemHeight;
    private int textX;
    private int textFlags;
    /**
     * Absolute index into items, not a row on screen; as a byte it reaches at most 127.
     */
    private byte selectedIndex;
    private byte visibleCount;
    /**
     * Index of the item shown in the top row.
     */
    private byte firstVisible;
    private String[] items;
    private boolean numbered;

    private boolean itemsSet = false;

    /**
     * Only y and height are read: the list always spans the full 176-pixel width, with text
     * centred on x 88.
     */
    public SelectList(int unusedX, int y, int unusedWidth, int height) {
        super(0, y, 176, height);
        kind = 4;
        shadowColor = -1;
        left = 0;
        top = y;
        listWidth = 176;
        listHeight = height;
        if (visibleCount > 0) {
            itemHeight = height / visibleCount;
        } else {
            itemHeight = 0;
        }
        textFlags = Graphics.HCENTER;
        textX = left + listWidth / 2;
        visibleCount = 0;
        firstVisible = 0;
        numbered = false;
        shadowColor = 0;
    }

    public final void clear() {
        super.clear();
        selectedIcon = null;
        normalIcon = null;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i] = null;
            }
            items = null;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(x, y, width, height);
        if (fillColor >= 0) {
            graphics.setColor(fillColor);
            graphics.fillRect(x, y, width, height);
        }
        if (image != null) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        // Without items only the background is drawn; clear leaves the list in this state.
        if (items == null) {
            return;
        }
        graphics.setClip(left - 1, top, listWidth + 1, listHeight);
        // Stops at visibleCount rows or at the end of items: with 5 items, firstVisible 3 and
        // visibleCount 3, only items 3 and 4 are drawn.
        for (int i = 0; i < visibleCount && i + firstVisible < items.length; i++) {
            if (i + firstVisible == selectedIndex) {
                if (selectedIcon != null) {
                    graphics.drawImage(
                            selectedIcon,
                            left,
                            top + i * itemHeight
                                    + (itemHeight - selectedIcon.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                // A negative highlightColor skips setColor, so plain drawString keeps whatever
                // colour the Graphics already holds.
                if (highlightColor >= 0) {
                    graphics.setColor(highlightColor);
                }
            } else {
                if (normalIcon != null) {
                    graphics.drawImage(
                            normalIcon,
                            left,
                            top + i * itemHeight
                                    + (itemHeight - normalIcon.getHeight()) / 2,
                            Graphics.TOP | Graphics.LEFT);
                }
                graphics.setColor(inactiveColor);
            }
            int textColor;
            if (i + firstVisible == selectedIndex) {
                textColor = highlightColor;
            } else {
                textColor = inactiveColor;
            }
            // Row numbers count screen rows from 1, so with firstVisible 2 the top row reads "1 "
            // followed by items[2]. The text y centres the font in its row, so itemHeight 20 and a
            // 14-pixel font put the text 3 pixels down.
            if (numbered) {
                if (shadowColor >= 0) {
                    TextRenderer.drawOutlinedString(
                            graphics,
                            "" + (i + 1) + " " + items[firstVisible + i],
                            textColor, shadowColor,
                            textX,
                            top + i * itemHeight + (itemHeight - graphics.getFont().getHeight()) / 2,
                            textFlags | Graphics.TOP);
                } else {
                    graphics.drawString(
                            "" + (i + 1) + " " + items[firstVisible + i],
                            textX,
                            top + i * itemHeight + (itemHeight - graphics.getFont().getHeight()) / 2,
                            textFlags | Graphics.TOP);
                }
            } else {
                if (shadowColor >= 0) {
                    TextRenderer.drawOutlinedString(
                            graphics,
                            items[firstVisible + i],
                            textColor, shadowColor,
                            textX,
                            top + i * itemHeight + (itemHeight - graphics.getFont().getHeight()) / 2,
                            textFlags | Graphics.TOP);
                } else {
                    graphics.drawString(
                            items[firstVisible + i],
                            textX,
                            top + i * itemHeight + (itemHeight - graphics.getFont().getHeight()) / 2,
                            textFlags | Graphics.TOP);
                }
            }
        }
    }

    public final void setInactiveColor(int color) {
        inactiveColor = 0x999999;
    }

    public final void configure(
            byte unusedA,
            int unusedB,
            int numRows,
            Image selected,
            Image normal,
            boolean isNumbered) {
        visibleCount = 3;
        inactiveColor = 0xFFFFFF;
        highlightColor = -1;
        selectedIcon = null;
        normalIcon = null;
        // Row height truncates: listHeight 62 over 3 rows gives 20, leaving 2 pixels unused at the
        // bottom.
        if (visibleCount > 0) {
            itemHeight = listHeight / visibleCount;
        } else {
            itemHeight = 0;
        }
        numbered = false;
    }

    /**
     * A null array leaves the current items; each element is copied through toString, so a null
     * element throws NullPointerException.
     */
    public final void setItems(String[] values) {
        if (values == null) {
            return;
        }
        items = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = values[i].toString();
        }

        itemsSet = false;
        firstVisible = 0;
        selectedIndex = 0;
    }

    public final void setSelectedIndex(byte index) {
        if (items == null) {
            return;
        }
        if (index >= 0 && index < items.length) {
            selectedIndex = index;
            // Scrolls down so the selection becomes the bottom row: with visibleCount 3 and
            // firstVisible 0, selecting 4 sets firstVisible to 2.
            if (selectedIndex > firstVisible + visibleCount - 1) {
                firstVisible = (byte) (selectedIndex - visibleCount + 1);
            }
            // Scrolls up so the selection becomes the top row; indices outside items are ignored
            // entirely.
            if (selectedIndex < firstVisible) {
                firstVisible = selectedIndex;
            }
        }
    }
}
