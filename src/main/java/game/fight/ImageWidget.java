package game.fight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A whole image drawn at the widget position with a transform (angle 2 mirrors it).
 */
public final class ImageWidget extends Widget {

    Image bitmap;
    int angle;

    public ImageWidget(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    public final void paint(Graphics g) {
        if (this.bitmap != null) {
            g.setClip(0, 0, 176, 220);
            // The region is width by height from the image's top-left, so it must fit inside the
            // image or drawRegion throws.
            g.drawRegion(this.bitmap, 0, 0, this.width, this.height, this.angle, this.x, this.y,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void clear() {
        super.clear();
        this.bitmap = null;
    }
}
