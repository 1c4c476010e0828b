package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.menu.GameScene;
import audio.MusicPlayer;

/**
 * The MIDlet: it shows the game canvas and runs the game on its own thread, from the splash to
 * the main menu and the games started there.
 */
public final class MainMidlet extends MIDlet implements Runnable {

    public static MainMidlet instance;
    private boolean started;

    public MainMidlet() {
        instance = this;
    }

    protected final void startApp() {
        // startApp runs again when the app resumes after a pause; the flag stops a second canvas
        // and a second game thread from being made.
        if (this.started) {
            return;
        }
        this.started = true;
        // The controller is set before the canvas and the thread that use GameManager.
        GameManager.getInstance().controller = this;
        Display.getDisplay(this).setCurrent(new GameDisplay());
        // The game runs on its own thread so that startApp returns to the system at once.
        new Thread(this).start();
    }

    public final void run() {
        GameManager.getInstance().startLoading();
    }

    protected final void pauseApp() {
        // Only the music is stopped here.
        MusicPlayer.halt();
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public final GameDisplay getDisplay() {
        return GameDisplay.instance;
    }

    /**
     * A modal dialog over the game; the scene takes no quest triggers until exitModal.
     */
    public final void enterModal() {
        GameScene.getInstance().interactive = false;
    }

    public final void exitModal() {
        GameScene.getInstance().interactive = true;
    }
}
