package app.view;

import javax.microedition.lcdui.Graphics;

/**
 * One drawing layer of a map: type 0 holds tiles and type 1 holds sprites. The numX, numY,
 * denomX and denomY values scale the camera position for parallax.
 */
public abstract class Layer {

    byte type;
    int offsetX, offsetY;
    /**
     * These defaults of 1/1 make the layer follow the camera exactly until setViewBounds is
     * called.
     */
    int numX = 1, numY = 1, denomX = 1, denomY = 1;

    public Layer(byte type) {
        this.type = type;
    }

    /**
     * The map file gives the four parallax values in the order numX, numY, denomX, denomY.
     */
    public final void setViewBounds(byte numX, byte numY, byte denomX, byte denomY) {
        // For example, numX 1 with denomX 2 moves the layer at half the camera speed in x.
        this.numX = numX;
        this.numY = numY;
        // The order is both numerators, then both denominators, not x pair then y pair.
        this.denomX = denomX;
        this.denomY = denomY;
    }

    /**
     * Places the layer's origin in world pixels.
     */
    public final void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public abstract void paint(Graphics g, int ofsX, int ofsY, int camX, int camY, int vpW, int vpH);

    public abstract void tick(int dt);

    public abstract void release();
}
