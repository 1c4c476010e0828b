/*
 * Draws a value as digits cut from a single glyph strip, one clipped draw per digit. setValue
 * stores the decimal string, and paintAt steps across it digitWidth pixels at a time.
 */
package game.fight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number drawn from a strip of the glyphs 0 to 9 side by side, each digitWidth pixels wide.
 */
public final class NumberDisplay extends Widget {

    private Image digits;
    private int digitWidth;
    private String text = "0";

    public NumberDisplay(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void setDigitImage(Image digits, byte digitWidth) {
        this.digits = digits;
        this.digitWidth = digitWidth;
    }

    public final void setValue(long value) {
        this.text = String.valueOf(value);
    }

    /**
     * The width of the digits of the current value.
     */
    public final int getWidth() {
        // For example, value 120 with digitWidth 8 gives 24 pixels.
        return this.text.length() * this.digitWidth;
    }

    public final void paintAt(Graphics g, int x, int y) {
        if (this.digits == null) {
            return;
        }
        for (int i = 0; i < this.text.length(); i++) {
            int left = x + i * this.digitWidth;
            g.setClip(left, y, this.digitWidth, this.digits.getHeight());
            // The strip is shifted left so the clip window shows only this digit: digit 3 with
            // width 8 draws the strip 24 pixels left of the cell.
            g.drawImage(this.digits, left - (this.text.charAt(i) - '0') * this.digitWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the full-screen clip for the widgets drawn after this one.
        g.setClip(0, 0, 176, 220);
    }

    public final void paint(Graphics g) {
        paintAt(g, this.x, this.y);
    }

    public final void clear() {
        super.clear();
        this.digits = null;
    }
}
