package screen;

import game.fight.ComponentManager;
import game.fight.TextRenderer;

import javax.microedition.lcdui.Graphics;

import main.GameDisplay;
import main.GameManager;

/**
 * Abstract base for standalone game screens (sound toggle, SMS purchase, splash).
 * Manages the screen lifecycle: onShow() → runLoop() → onHide().
 */
public abstract class BaseScreen {

    /**
     * graphics and renderer are set in onShow and set to null in onHide. Only use them between the
     * two.
     */
    public Graphics graphics;
    public ComponentManager renderer;
    public GameManager game;

    public BaseScreen(GameManager game) {
        this.game = game;
    }

    public void onShow() {
        this.graphics = GameDisplay.getGraphics();
        this.renderer = game.getResources().getRenderer();
    }

    public void onHide() {
        this.graphics = null;
        this.renderer = null;
        GameDisplay.instance.flush();
    }

    /** Main loop of the screen. */
    public abstract void runLoop();

    /** Convenience: onShow → runLoop → onHide. */
    public final void execute() {
        // runLoop relies on the graphics and renderer fields that onShow sets, so this order must
        // hold.
        onShow();
        runLoop();
        onHide();
    }

    // -- Helpers for subclasses --------------------------------

    /** Draws the screen; does nothing by default. */
    public void paint(Graphics g) {}

    /** Draws one layer; does nothing by default. */
    public void paintLayer(Graphics g, int layer) {}

    public final void sendCommand(byte cmd) {
        game.updateLoadingScreen(cmd);
    }

    /** Re-fetches the Graphics, restores the font and returns the elapsed frame time. */
    public final int nextFrameDelta() {
        // Fetched again every frame, and a null result only skips the font reset.
        graphics = GameDisplay.getGraphics();
        if (graphics != null) {
            graphics.setFont(TextRenderer.font);
        }
        return (int) GameDisplay.instance.getDeltaTime();
    }

    /** Commits the current frame and restores the font. */
    public final void flushFrame() {
        GameDisplay.instance.syncFrame();
        GameDisplay.instance.presentFrame();
        if (graphics != null) {
            graphics.setFont(TextRenderer.font);
        }
    }

    /** Resets the key state and restores the font. */
    public final void resetState() {
        GameManager.clearReleaseHistory();
        GameManager.clearLastFrame();
        game.resetKeys();
        if (graphics != null) {
            graphics.setFont(TextRenderer.font);
        }
    }

    public final void drawWidgets() {
        if (graphics == null) {
            return;
        }
        renderer.paint(graphics);
    }

    /**
     * Needs a non-null graphics. It clears the full 176x220 screen used by every screen here.
     */
    public final void clearScreen() {
        graphics.setColor(0x000000);
        graphics.setClip(0, 0, 176, 220);
        graphics.fillRect(0, 0, 176, 220);
    }

    public final void updateWidgets(int delta) {
        renderer.update(delta);
    }
}
