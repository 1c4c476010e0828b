/*
 * Starts the MIDlet, follows the game thread by its stack through the splash and sound screens to
 * the main menu, then picks the last menu row and checks that the thread ends with the display and
 * scene released.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

    @Test
    public void theMidletBootsThroughSplashAndSoundPromptToTheMainMenuAndExitEndsIt() {
        MainMidlet midlet = Phone.boot();
        midlet.startApp();
        // startApp loads on another thread, which is found by looking for a stack running
        // startLoading.
        Thread game = Phone.threadRunning("main.GameManager.startLoading", 2000);
        Phone.waitForScreen(game, "screen.SplashScreen", 2000);
        Phone.waitForScreen(game, "screen.SoundScreen", 8000);
        // The left soft key answers yes to the sound prompt, which turns music on.
        Phone.tap(Phone.LSK);
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 5000);
        assertTrue("music on after yes", audio.MusicPlayer.enabled);
        assertEquals(100, GameManager.getInstance().getProgress());

        // Up from the first row wraps to the last, Thoát.
        Phone.tap(Phone.UP);
        Phone.tap(Phone.FIRE);
        // Confirming the exit row ends the game thread.
        Phone.waitFor("the game thread to end", () -> !game.isAlive(), 3000);
        assertNull("display released", GameDisplay.getGraphics());
        assertNull("no game after exit", GameManager.getInstance().engine);
    }
}
