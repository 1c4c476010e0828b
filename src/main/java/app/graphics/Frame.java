package app.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One drawable piece of an image: a source region whose top-left corner sits at (left, top) from
 * the anchor point it is drawn at, and the hit boxes {dx, dy, w, h} of that pose. Transform 2
 * mirrors it left to right around the anchor, 1 flips it top to bottom and 3 does both.
 */
public class Frame {

    Image image;
    int srcX, srcY, width, height;
    int left, top;
    short[][] boxes;

    public Frame() {
    }

    public final void setImage(Image image) {
        this.image = image;
    }

    public final void setRegion(int x, int y, int width, int height) {
        this.srcX = x;
        this.srcY = y;
        this.width = width;
        this.height = height;
    }

    public final short[][] getBoxes() {
        return this.boxes;
    }

    /**
     * Draws nothing when the image failed to load or was released.
     */
    public final void paint(Graphics g, int x, int y, byte transform) {
        // release sets the image to null, so a released frame stays drawable without error.
        if (this.image == null) {
            return;
        }
        // Mirroring puts the region's right edge at x - left. For example, x 100, left 2 and width
        // 20 draw at 102..122 normally and at 78..98 mirrored.
        int drawX = transform == 2 || transform == 3 ? x - this.left - this.width : x + this.left;
        int drawY = transform == 1 || transform == 3 ? y - this.top - this.height : y + this.top;
        g.drawRegion(this.image, this.srcX, this.srcY, this.width, this.height, transform, drawX, drawY,
                Graphics.TOP | Graphics.LEFT);
    }

    public final void release() {
        // Boxes go too, so getBoxes returns null after release.
        this.image = null;
        this.boxes = null;
    }
}
