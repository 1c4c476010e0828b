/*
 * Runs one main menu on a game thread for the whole class and drives it with key taps, reading the
 * private selection byte to see the highlighted row. The tests share that menu, so each one ends
 * back on the main menu screen. select() taps DOWN until the wanted row is highlighted, relying on
 * the wrap over six rows.
 */
package ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import audio.MidiTrackPlayer;
import audio.MusicPlayer;
import main.GameManager;
import main.Phone;

public class MainMenuTest {

    private static MainMenuScreen menu;
    private static Thread game;

    @BeforeClass
    public static void showTheMenu() {
        Phone.boot();
        MusicPlayer.loadTracks();
        menu = new MainMenuScreen(GameManager.getInstance());
        game = Phone.play(menu::execute);
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 5000);
    }

    private static int selection() throws Exception {
        Field field = MainMenuScreen.class.getDeclaredField("selection");
        field.setAccessible(true);
        return field.getByte(menu);
    }

    private static void select(int row) throws Exception {
        // This loop only ends if row is one of the six; any other value keeps it tapping forever.
        while (selection() != row) {
            Phone.tap(Phone.DOWN);
        }
    }

    @Test
    public void upAndDownMoveTheHighlightOverTheSixRowsAndWrap() throws Exception {
        select(0);
        Phone.tap(Phone.UP);
        // Up from row 0 wraps to 5, and down from 5 wraps back to 0. '8' also moves down (0 to 1),
        // and '2' moves up (1 to 0 to 5).
        assertEquals(5, selection());
        Phone.tap(Phone.DOWN);
        assertEquals(0, selection());
        Phone.tap('8');
        assertEquals(1, selection());
        Phone.tap('2');
        Phone.tap('2');
        assertEquals(5, selection());
    }

    /** Opens the sound screen from the selected row, taps the keys there and is back. */
    private static void sound(int... keys) {
        Phone.tap(Phone.FIRE);
        Phone.waitForScreen(game, "ui.menu.SoundScreen", 2000);
        for (int key : keys) {
            Phone.tap(key);
        }
        // The taps must leave the sound screen, or this wait fails at its timeout.
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 2000);
    }

    @Test
    public void settingsTurnMusicOffAndBackOnWithTheRememberedTrackAndBackLeavesIt() throws Exception {
        MusicPlayer.enabled = true;
        MusicPlayer.currentTrack = 2;
        select(2);
        // DOWN then FIRE turns music off, and backing out with RSK changes nothing. FIRE with no
        // move turns it on again, keeping track 2.
        sound(Phone.DOWN, Phone.FIRE);
        assertFalse("Tắt âm thanh", MusicPlayer.enabled);
        sound(Phone.UP, Phone.RSK);
        assertFalse("back changes nothing", MusicPlayer.enabled);
        sound(Phone.FIRE);
        assertTrue("Bật âm thanh", MusicPlayer.enabled);
        assertEquals(2, MusicPlayer.currentTrack);
    }

    @Test
    public void aTrackPlayerHasAsManySlotsAsItsCapacity() throws Exception {
        // Slot 5 is the last of six; the test passes when loading into it throws nothing.
        new MidiTrackPlayer(6).loadTrack(5, "/midi/main.mid");
    }

    @Test
    public void helpAndAboutShowTheirPagesUntilConfirmOrBack() throws Exception {
        select(3);
        Phone.tap(Phone.FIRE);
        Phone.waitForScreen(game, "ui.menu.ControlsScreen", 2000);
        Phone.tap('5');
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 2000);
        select(4);
        Phone.tap(Phone.FIRE);
        Phone.waitForScreen(game, "ui.menu.AboutScreen", 2000);
        Phone.tap(Phone.RSK);
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 2000);
    }

    @Test
    public void continueWithNoSaveShowsTheBoxThatClosesOnlyOnceFullyShown() throws Exception {
        select(1);
        Phone.tap(Phone.FIRE);
        // With no save, the first FIRE on row 1 opens a box, and a second FIRE right away leaves
        // it open, so DOWN does not move the selection. After a 600 sleep, FIRE closes it and DOWN
        // reaches row 2.
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        assertEquals("the box is still open", 1, selection());
        Phone.sleep(600);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        assertEquals("back in the menu", 2, selection());
    }
}
