/*
 * Paints a grid of tiles, where tileIndices holds, for each row and column, an index into the
 * tiles array. A negative index leaves that cell empty. paint scales the camera position by the
 * layer's denomX/numY and denomY/numX factors, shrinks the drawn area while the camera is short of
 * the layer's offsetX/offsetY, and draws only the cells that fall in the view. setTiles must come
 * before paint or release; tick does nothing.
 */
package app.view;

import app.graphics.Frame;

import javax.microedition.lcdui.Graphics;

public final class TileLayer extends Layer {

    private Frame[] tiles;
    private short[][] tileIndices;
    private short tileWidth;
    private short tileHeight;

    /**
     * The type argument is ignored; a tile layer is always type 0.
     */
    public TileLayer(byte type) {
        super((byte) 0);
    }

    public final void setTiles(Frame[] tiles, short[][] tileIndices, int tileWidth, int tileHeight) {
        this.tiles = tiles;
        this.tileIndices = tileIndices;
        this.tileWidth = (short) tileWidth;
        this.tileHeight = (short) tileHeight;
    }

    public final void tick(int dt) {
    }

    public final void paint(Graphics g, int ofsX, int ofsY, int camX, int camY, int vpW, int vpH) {
        // The clip is set before the type check, so it changes even when nothing is drawn.
        g.setClip(ofsX, ofsY, vpW, vpH);
        int clipWidth, clipHeight;
        int screenX, screenY;
        
        if (this.type != 0) {
            return;
        }
        
        // While the camera is left of the layer's start, drawing begins further right in a
        // narrower area. Example: offsetX 40 and camX 10 shift ofsX by 30 and cut vpW by 30.
        if (this.offsetX > camX) {
            ofsX += this.offsetX - camX;
            vpW -= this.offsetX - camX;
        }
        
        if (this.offsetY > camY) {
            ofsY += this.offsetY - camY;
            vpH -= this.offsetY - camY;
        }
        
        if (vpW <= 0 || vpH <= 0) {
            return;
        }
        
        screenX = (camX * this.denomX) / this.numY;
        screenY = (camY * this.denomY) / this.numX;
        
        // Two extra tiles cover partial tiles at both edges. Example: vpW 176 and tileWidth 16
        // give 13 columns.
        clipWidth = (short) (vpW / this.tileWidth + 2);
        clipHeight = (short) (vpH / this.tileHeight + 2);
        
        int tileColStart = screenX / this.tileWidth;
        int tileRowStart = screenY / this.tileHeight;
        
        // offX is how far into its first tile the view starts, minus the draw offset. Example:
        // screenX 37 and tileWidth 16 give start column 2, and with ofsX 0 that column is drawn at
        // x -5.
        int offX = (short)(screenX - tileColStart * this.tileWidth - ofsX);
        int offY = (short)(screenY - tileRowStart * this.tileHeight - ofsY);
        
        for (int row = 0; row < clipHeight; row++) {
            for (int col = 0; col < clipWidth; col++) {
                // Cells outside the grid are skipped, and each row's length is checked separately,
                // so rows may differ in length.
                if ((row + tileRowStart) >= 0 && 
                    (row + tileRowStart) < this.tileIndices.length && 
                    (col + tileColStart) >= 0 && 
                    (col + tileColStart) < this.tileIndices[row + tileRowStart].length) {
                    
                    if (this.tileIndices[row + tileRowStart][col + tileColStart] >= 0) {
                        this.tiles[this.tileIndices[row + tileRowStart][col + tileColStart]].paint(
                            g,
                            (col * this.tileWidth) - offX,
                            (row * this.tileHeight) - offY,
                            (byte) 0
                        );
                    }
                }
            }
        }
    }

    /**
     * Releases every frame that is present, skipping null slots, then drops the grid; setTiles is
     * needed before the next paint.
     */
    public final void release() {
        for (int i = 0; i < this.tiles.length; i++) {
            if (this.tiles[i] != null) {
                this.tiles[i].release();
                this.tiles[i] = null;
            }
        }
        this.tiles = null;
        this.tileIndices = null;
    }
}
