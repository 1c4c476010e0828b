package game.fight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bar showing value out of maximum: the background image, then the fill image cut to
 * width * value / maximum pixels, from the left (direction 0) or from the right (direction 1).
 */
public final class ProgressBar extends Widget {

    Image fillImage;
    int direction;
    long maximum;
    long value;

    public ProgressBar(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void setFillImage(Image fillImage) {
        this.fillImage = fillImage;
    }

    public final void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    public final void setValue(long value) {
        this.value = value;
    }

    /**
     * A maximum of 0 or less draws no fill.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        // The background is the widget's own image.
        if (this.image != null) {
            g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }
        if (this.fillImage != null && this.maximum > 0) {
            // Multiplying before dividing, in long, keeps the precision: width 60, value 25 and
            // maximum 100 give 15 px. value should stay within 0..maximum.
            int fill = (int) (this.width * this.value / this.maximum);
            // The fill image is always drawn at x; only the clip decides whether its left or right
            // part shows.
            g.setClip(this.direction == 1 ? this.x + this.width - fill : this.x, this.y, fill, this.height);
            g.drawImage(this.fillImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 176, 220);
        }
    }

    public final void clear() {
        super.clear();
        this.fillImage = null;
    }
}
