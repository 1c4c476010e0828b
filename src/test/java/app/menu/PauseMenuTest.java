/*
 * Drives one running game through simulated key presses and checks the pause menu, its options and
 * the big map. The tests share that game and run in name order, each starting from the game scene
 * the one before left; the last one ends the game, so it has to stay last.
 */
package app.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import audio.MusicPlayer;
import game.fight.NumberDisplay;
import game.fight.ProgressBar;
import main.Hero;
import main.Phone;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {

    private static GameScene scene;
    private static Thread game;
    private static Hero hero;

    @BeforeClass
    public static void newGame() {
        Phone.boot();
        MusicPlayer.loadTracks();
        scene = Phone.newGame();
        game = Phone.gameThread;
        hero = scene.getPlayer();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own runtime class, not
        // inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void openPauseMenu() {
        Phone.tap(Phone.LSK);
        Phone.waitForScreen(game, "app.menu.PauseMenuScreen", 2000);
    }

    private static void closePauseMenu() {
        // Two RSK taps are used to get from the menu back to the game scene.
        Phone.tap(Phone.RSK);
        Phone.tap(Phone.RSK);
        Phone.waitForScreen(game, "app.menu.GameScene", 2000);
    }

    @Test
    public void a_theStatusTabShowsTheHerosBarsLevelAndStats() throws Exception {
        // Health is lowered by 7 so the first bar's value differs from its maximum, showing the
        // bar tracks current health.
        hero.setHealth(hero.getMaxHealth() - 7);
        openPauseMenu();
        PauseMenuScreen pause = scene.getPauseMenu();
        ProgressBar[] bars = (ProgressBar[]) field(pause, "progressBars");
        assertEquals(hero.getMaxHealth(), field(bars[0], "maximum"));
        assertEquals(hero.getMaxHealth() - 7, field(bars[0], "value"));
        assertEquals((long) hero.getMaxArmorValue(), field(bars[1], "maximum"));
        assertEquals(hero.getExpNeeded(), field(bars[2], "maximum"));
        NumberDisplay[] labels = (NumberDisplay[]) field(pause, "labels");
        long[] shown = { hero.getLevel(), hero.getAttack(), hero.getDefense(), hero.getCritDamage(), hero.getLuck(),
                hero.getPrestige(), hero.getSkillPoints() };
        for (int i = 0; i < shown.length; i++) {
            assertEquals("label " + i, String.valueOf(shown[i]), field(labels[i], "text"));
        }
        closePauseMenu();
    }

    @Test
    public void b_theMusicRowTogglesMusicAndItsLabel() throws Exception {
        MusicPlayer.enabled = true;
        openPauseMenu();
        // RIGHT then FIRE opens the second tab; three DOWN taps reach row 3, the music row.
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        for (int i = 0; i < 3; i++) {
            Phone.tap(Phone.DOWN);
        }
        Phone.tap(Phone.FIRE);
        // The rows array is read once yet shows the label after both toggles, so the menu rewrites
        // entries of this same array.
        String[] rows = (String[]) field(scene.getPauseMenu(), "menuItems");
        assertEquals(false, MusicPlayer.enabled);
        assertEquals("Âm nhạc Tắt", rows[3]);
        Phone.tap(Phone.FIRE);
        assertEquals(true, MusicPlayer.enabled);
        assertEquals("Âm nhạc Mở", rows[3]);
        assertEquals("the map group's track", 2, MusicPlayer.currentTrack);
        closePauseMenu();
    }

    @Test
    public void c_keyZeroOpensTheBigMapWhichScrollsAndClosesWithTheGameWhereItWas() throws Exception {
        int x = hero.getX();
        Phone.tap('0');
        Phone.waitForScreen(game, "app.menu.BigMapScreen", 2000);
        BigMapScreen map = (BigMapScreen) field(scene, "bigMap");
        int offset = (Integer) field(map, "scrollOffset");
        // Holding RIGHT for 300 ms has to scroll the map; the hero's x is compared after closing
        // to show the held key did not move the hero.
        Phone.hold(Phone.RIGHT, 300);
        assertNotEquals(offset, field(map, "scrollOffset"));
        Phone.tap(Phone.RSK);
        Phone.waitForScreen(game, "app.menu.GameScene", 2000);
        assertEquals(x, hero.getX());
        assertTrue("the HUD is back", !(Boolean) field(scene, "paused"));
    }

    @Test
    public void d_theLoadRowWithNoSaveSaysSoAndTheLastRowReturnsToTheMainMenu() throws Exception {
        openPauseMenu();
        // Row 2 of the second tab is the load row; with nothing saved it opens a dialog with the
        // no-save message, given a second to appear.
        Phone.tap(Phone.RIGHT);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.sleep(1000);
        assertEquals("Trò chơi vẫn chưa được lưu!", field(field(scene.getPauseMenu(), "confirmDialog"), "text"));
        // FIRE closes the dialog, two DOWN taps reach the last row, and the LSK tap after it
        // finishes the return to the main menu; the game thread then has to end within five
        // seconds.
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.LSK);
        Phone.waitFor("the game to end", () -> !game.isAlive(), 5000);
    }
}
