/*
 * Starts play from the main menu, kills the hero with a hit far above any health, and follows the
 * game thread's screens through game over back to the main menu.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.menu.GameScene;
import ui.menu.MainMenuScreen;

public class GameOverTest {

    @Test
    public void theHeroAtNoHealthReachesGameOverWhichReturnsToTheMainMenu() {
        Phone.boot();
        Thread game = Phone.play(new MainMenuScreen(GameManager.getInstance())::execute);
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 5000);
        Phone.tap(Phone.FIRE);
        // The main task being set shows the map has loaded with the hero on it.
        Phone.waitFor("the hero on the map", () -> GameManager.getInstance().engine != null
                && GameScene.getInstance().getPlayer() != null && GameScene.getInstance().getPlayer().getMainTask() != null, 10000);
        Hero hero = GameScene.getInstance().getPlayer();
        hero.applyDamage((byte) 0, 100000, null);
        // Health is clamped at 0, not left negative.
        assertEquals(0, hero.getHealth());
        Phone.waitForScreen(game, "app.menu.GameOverScreen", 5000);
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 5000);
    }
}
