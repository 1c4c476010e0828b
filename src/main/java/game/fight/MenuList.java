package game.fight;

import javax.microedition.lcdui.Graphics;

import app.data.CharacterRecord;

/**
 * A list of rows that keeps the selected row in view. It shows the names of entries when they
 * are set (null entries are left blank), otherwise items. Style 5 draws each row in a frame,
 * style 4 as left-aligned text and any other style as centred text; the selected row is
 * highlighted only while the list has focus. valueCache and checkedFlags hold one value per item
 * for the list's owner.
 */
public final class MenuList extends Widget {

    public int style;
    String[] items;
    int[] valueCache;
    boolean[] checkedFlags;
    CharacterRecord[] entries;
    private byte rows = 1;
    private byte selected;
    private byte first;
    private int textColor = 0xFFFFFF;
    private boolean numbered;
    private boolean focused;

    public MenuList(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void setStyle(byte style) {
        this.style = style;
    }

    public final void setRowsAndColor(byte rows, int textColor, boolean numbered) {
        this.rows = rows;
        this.textColor = textColor;
        this.numbered = numbered;
    }

    public final void setSelected(byte index) {
        this.selected = index;
        // The indexes are bytes, so lists beyond 127 items cannot be selected.
        if (index < this.first) {
            this.first = index;
        } else if (index >= this.first + this.rows) {
            // The window scrolls just far enough. For example, with 4 rows, selecting 6 sets first
            // to 3, showing 3..6.
            this.first = (byte) (index - this.rows + 1);
        }
    }

    public final void setItems(String[] items) {
        this.items = items;
        // Both arrays are made anew to match items, so earlier values are lost.
        this.valueCache = new int[items.length];
        this.checkedFlags = new boolean[items.length];
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final void clear() {
        super.clear();
        this.items = null;
        this.entries = null;
    }

    public final void paint(Graphics g) {
        // rows must be at least 1. Rows get equal whole pixels: height 50 over 4 rows gives 12 px,
        // with 2 px unused.
        int rowHeight = this.height / this.rows;
        g.setClip(0, 0, 176, 220);
        for (int row = 0; row < this.rows; row++) {
            int i = this.first + row;
            String text;
            // Entries win over items when both are set.
            if (this.entries != null) {
                if (i >= this.entries.length || this.entries[i] == null) {
                    continue;
                }
                text = this.entries[i].getName();
            } else if (this.items != null && i < this.items.length) {
                text = this.items[i];
            } else {
                continue;
            }
            if (this.numbered) {
                // Numbers shown start at 1.
                text = (i + 1) + " " + text;
            }
            boolean highlighted = this.focused && i == this.selected;
            int rowY = this.y + row * rowHeight;
            if (this.style == 5) {
                UiDrawer.drawCenteredText(g, this.width, this.x, rowY, highlighted, text, 1, this.textColor);
            } else {
                // Text styles show the highlighted row in red.
                TextRenderer.drawOutlinedString(g, text, highlighted ? 0xFF0000 : this.textColor, 0,
                        this.style == 4 ? this.x : this.x + this.width / 2, rowY,
                        (this.style == 4 ? Graphics.LEFT : Graphics.HCENTER) | Graphics.TOP);
            }
        }
    }
}
