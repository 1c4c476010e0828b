package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen 176x220 game canvas. Screens draw into its off-screen buffer and present it
 * once per frame; its key and pointer events feed GameManager.
 */
public final class GameDisplay extends Canvas {

    public static GameDisplay instance;
    private static Image buffer;
    /** Shortest frame, in ms: about 20 frames a second. */
    private static final int FRAME_TIME = 50;
    private long lastFrame;
    private long lastSync;

    public GameDisplay() {
        setFullScreenMode(true);
        // The buffer matches the 176x220 full-screen clip that widgets reset to.
        buffer = Image.createImage(176, 220);
        instance = this;
        // Starts the frame clock now, so the first delta is not measured from zero.
        flush();
    }

    /**
     * A new Graphics on the buffer, or null once the buffer is released.
     */
    public static Graphics getGraphics() {
        // Each call gives a new Graphics, so the clip and colour set by one caller do not carry
        // over to the next.
        return buffer == null ? null : buffer.getGraphics();
    }

    /**
     * Milliseconds since the previous call or since the last flush.
     */
    public final long getDeltaTime() {
        long now = System.currentTimeMillis();
        long delta = now - this.lastFrame;
        this.lastFrame = now;
        return delta;
    }

    /**
     * Waits out the rest of the frame time since the previous sync.
     */
    public final void syncFrame() {
        // A frame that took 30 ms sleeps for 20 more; one that took more than 50 ms does not
        // sleep.
        long wait = FRAME_TIME - (System.currentTimeMillis() - this.lastSync);
        if (wait > 0) {
            try {
                // An interrupted sleep only ends the wait early.
                Thread.sleep(wait);
            } catch (InterruptedException e) {
            }
        }
        // Read after the sleep, so the next frame is measured from when this one woke.
        this.lastSync = System.currentTimeMillis();
    }

    /**
     * Shows the buffer; once it is released (the game is ending) nothing is shown.
     */
    public final void presentFrame() {
        if (buffer != null) {
            repaint();
            // serviceRepaints waits for paint to finish, so the buffer is copied before the next
            // frame draws into it.
            serviceRepaints();
        }
    }

    /**
     * Restarts the frame clock, so time spent in a modal loop or in loading is not handed to the
     * next frame as one long delta.
     */
    public final void flush() {
        this.lastFrame = System.currentTimeMillis();
        this.lastSync = this.lastFrame;
    }

    public static void release() {
        buffer = null;
    }

    protected final void paint(Graphics g) {
        if (buffer != null) {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void keyPressed(int keyCode) {
        GameManager.getInstance().holdKey(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        GameManager.getInstance().releaseKey(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        GameManager.getInstance().setPointer(x, y);
    }
}
