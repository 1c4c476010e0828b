package game.fight;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the UI widgets: bounds, a kind (64 and above are ticked as Updatable), an optional
 * background fill colour (-1 for none) and an optional background image drawn at the top-left.
 */
public abstract class Widget {

    protected int x, y, width, height;
    /**
     * A kind of 64 or more marks a widget that is ticked as Updatable.
     */
    protected int kind;
    protected int fillColor = -1;
    protected Image image;

    public Widget(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public final int getKind() {
        return this.kind;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setBounds(int x, int y, int width, int height) {
        setPosition(x, y);
        this.width = width;
        this.height = height;
    }

    /**
     * The fill and the image are set together; pass -1 to keep only the image.
     */
    public final void setImage(Image image, int fillColor) {
        this.image = image;
        this.fillColor = fillColor;
    }

    /**
     * Drops the images this widget holds; it is not drawn again afterwards.
     */
    public void clear() {
        this.image = null;
    }

    public abstract void paint(Graphics g);
}
