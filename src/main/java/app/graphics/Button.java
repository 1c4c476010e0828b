package app.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A frame used on its own, such as a label image of the UI font sheet; its bounds are relative to
 * the point it is drawn at.
 */
public final class Button extends Frame {

    /**
     * Every frame of the .sprite file in file order; the sequences of the file are not used.
     */
    public static Button[] loadAll(String spritePath, Image img) throws IOException {
        // SpriteSheet creates every frame as a Button, so this copy into a Button[] passes the
        // array store check.
        Frame[] frames = SpriteSheet.load(spritePath, img).frames;
        Button[] buttons = new Button[frames.length];
        System.arraycopy(frames, 0, buttons, 0, frames.length);
        return buttons;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getTop() {
        return this.top;
    }

    public final int getRight() {
        // Like left and top, right and bottom are offsets from the draw point. For example, left
        // -4 and width 20 give right 16.
        return this.left + this.width;
    }

    public final int getBottom() {
        return this.top + this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
