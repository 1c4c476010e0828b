/*
 * Camera that clears the view to black before painting its layers, and draws the scene's flash
 * overlay after each layer that is not a sprite layer. Sprites in a later sprite layer are
 * therefore drawn over the flash.
 */
package app.view;

import app.menu.GameScene;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Camera {

    @Override
    public final void paint(Graphics g) {
        // Black background
        g.setColor(0x00);
        g.fillRect(0, 0, this.viewWidth, this.viewHeight);

        // Paint each layer
        for (int i = 0; i < this.layers.length; i++) {
            g.setClip(0, 0, this.viewWidth, this.viewHeight);
            this.layers[i].paint(g,
                this.originX + GameScene.getInstance().shakeX,
                this.originY + GameScene.getInstance().shakeY,
                this.viewX, this.viewY,
                this.viewWidth, this.viewHeight
            );
            // Overlay is drawn after every layer except sprite layers
            if (this.layers[i].type != 1) {
                GameScene.getInstance().paintFlash(g);
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
    }
}
