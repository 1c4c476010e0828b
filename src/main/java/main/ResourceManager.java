/*
 * Keeps two pools for the scene, 320 DigitSprite actors and 80 NumberPopup buffers. Each is handed
 * out by a linear search for a free entry. Static helpers load images, recolour a PNG by patching
 * its palette, and read resources as bytes or trimmed lines. initPools must run before any
 * acquire, update, flush or release call.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.menu.GameScene;

public class ResourceManager
{
    private GameScene game;
    private DigitSprite[] actorPool;
    private NumberPopup[] bufferPool;
    
    public ResourceManager(final GameScene game) {
        this.game = game;
    }
    
    /**
     * Actors take the scene's player as parent and collision layer, and start disabled and
     * non-solid. The game must have a player when this runs.
     */
    public final void initPools() {
        this.actorPool = new DigitSprite[320];
        for (int i = 0; i < 320; ++i) {
            (this.actorPool[i] = new DigitSprite(this.game.getPlayer(), false, true)).setMap(SpriteCache2.getEffectSprite((byte)0, (byte)0));
            this.actorPool[i].setCollisionLayer(this.game.getPlayer().getLayer());
            this.actorPool[i].setHidden(false);
            this.actorPool[i].setEnabled(false);
            this.actorPool[i].setSolid(false);
        }
        this.bufferPool = new NumberPopup[80];
        for (int j = 0; j < 80; ++j) {
            this.bufferPool[j] = new NumberPopup();
        }
    }
    
    public final void releasePools() {
        for (int i = 0; i < 320; ++i) {
            this.actorPool[i].dispose();
            this.actorPool[i] = null;
        }
        this.actorPool = null;
        for (int j = 0; j < 80; ++j) {
            this.bufferPool[j].dispose();
            this.bufferPool[j] = null;
        }
        this.bufferPool = null;
    }
    
    /**
     * Returns the first inactive actor, or null when all 320 are active. It does not mark the
     * actor, so the caller must activate it or the next call returns the same one.
     */
    public final DigitSprite acquireActor() {
        for (int i = 0; i < 320; ++i) {
            if (!this.actorPool[i].active) {
                return this.actorPool[i];
            }
        }
        return null;
    }
    
    /**
     * Returns the first popup that is not animating, or null when all 80 are busy. As with actors,
     * the entry stays free until the caller starts it.
     */
    public final NumberPopup acquireBuffer() {
        for (int i = 0; i < 80; ++i) {
            if (!this.bufferPool[i].animating) {
                return this.bufferPool[i];
            }
        }
        return null;
    }
    
    /**
     * Advances the digits of each animating popup; idle ones are skipped.
     */
    public final void updateBuffers(final int dt) {
        for (int i = 0; i < 80; ++i) {
            if (this.bufferPool[i].animating) {
                this.bufferPool[i].updateDigits();
            }
        }
    }
    
    public final void flushBuffers() {
        for (int i = 0; i < 80; ++i) {
            if (this.bufferPool[i].animating) {
                this.bufferPool[i].clearDigits();
            }
        }
    }
    
    /**
     * Leaves game null, so initPools cannot be used on an instance made this way; the static
     * helpers need no instance.
     */
    public ResourceManager() {
    }
    
    public static void drawRegion(final Graphics g, final Image image, final int srcX, final int srcY, final int width, final int height, final int transform, final int x, final int y, final int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }
    
    /**
     * paletteIndex 0 loads the path directly and -1 decodes the raw bytes. Any other value
     * recolours with that palette row. Any failure returns null.
     */
    public static Image loadImage(final String path, final int paletteIndex) {
        if (paletteIndex == 0) {
            try {
                return Image.createImage(path);
            }
            catch (IOException ex) {
                return null;
            }
        }
        // Derives the image and table paths: "/a/b" reads "/a/b.png" and "/a/b.table", and
        // "/a/b.png" reads itself and "/a/b.table".
        String baseName = path;
        String imagePath = path;
        int index;
        if ((index = path.indexOf(".png")) < 0) {
            imagePath = path + ".png";
        }
        else {
            baseName = baseName.substring(0, index);
        }
        final String tablePath = baseName + ".table";
        final byte[] imageData = readResource(imagePath);
        if (paletteIndex == -1) {
            try {
                return Image.createImage(imageData, 0, imageData.length);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        try {
            return buildImage(imageData, readResource(tablePath), paletteIndex);
        }
        catch (Exception ex2) {
            return null;
        }
    }
    
    /**
     * Byte 0 of the table is the row count, and the remaining bytes split into equal rows. For
     * example, a 97-byte table starting with 4 gives 24-byte rows, and index 2 copies table bytes
     * 49 to 72. The imageData array is changed in place.
     */
    public static Image buildImage(final byte[] imageData, final byte[] paletteTable, final int paletteIndex) {
        final int paletteSize = (paletteTable.length - 1) / paletteTable[0];
        int paletteOffset = -1;
        // Locate the PLTE chunk and overwrite its entries with the selected palette row
        for (int i = 0; i < imageData.length; ++i) {
            if (imageData[i] == 80 && imageData[i + 1] == 76 && imageData[i + 2] == 84 && imageData[i + 3] == 69) {
                paletteOffset = i + 4;
                break;
            }
        }
        // When no PLTE chunk is found the offset stays -1 and the write throws; loadImage catches
        // that and returns null.
        for (int j = 0; j < paletteSize; ++j) {
            imageData[paletteOffset + j] = paletteTable[j + paletteSize * paletteIndex + 1];
        }
        return Image.createImage(imageData, 0, imageData.length);
    }
    
    /**
     * The trimmed lines of a UTF-8 text resource, or null when it cannot be read.
     */
    public static String[] readLines(final String path) {
        // Splits on '\n' and trims each line, which also drops a trailing '\r'. Blank lines inside
        // the text stay as empty strings.
        final byte[] data = readResource(path);
        if (data == null) {
            return null;
        }
        try {
            final String text = new String(data, "UTF-8");
            final Vector lines = new Vector();
            // The loop ends once start reaches the length, so "a\nb\n" gives ["a", "b"] with no
            // empty last line.
            for (int start = 0, end; start < text.length(); start = end + 1) {
                end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                lines.addElement(text.substring(start, end).trim());
            }
            final String[] result = new String[lines.size()];
            lines.copyInto(result);
            return result;
        }
        catch (UnsupportedEncodingException ex) {
            return null;
        }
    }
    
    /**
     * Reads the resource to its end, as available() and a single read may count fewer bytes than
     * it holds; any failure returns null.
     */
    public static byte[] readResource(final String path) {
        try {
            // A missing resource makes the first read throw, which the catch turns into null.
            final DataInputStream dataInputStream = new DataInputStream(ResourceManager.class.getResourceAsStream(path));
            final ByteArrayOutputStream data = new ByteArrayOutputStream();
            final byte[] buffer = new byte[512];
            for (int read; (read = dataInputStream.read(buffer)) != -1;) {
                data.write(buffer, 0, read);
            }
            dataInputStream.close();
            return data.toByteArray();
        }
        catch (Exception ex) {
            return null;
        }
    }
}
