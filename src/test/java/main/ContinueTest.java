/*
 * Saves a level 4 hero at x 350, starts the main menu on its own thread, and confirms twice to
 * continue; the test waits for a new interactive scene whose hero has the saved level and
 * position.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.menu.GameScene;
import ui.menu.MainMenuScreen;

public class ContinueTest {

    @Test
    public void withASaveTheMenuStartsOnContinueWhichAsksAndRestoresTheHero() {
        Phone.boot();
        GameScene scene = Phone.newScene();
        Hero hero = scene.getPlayer();
        hero.setLevel((byte) 4);
        hero.setPosition((short) 350, (short) 272, (short) 0);
        SaveData.save(0);

        Thread game = Phone.play(new MainMenuScreen(GameManager.getInstance())::execute);
        Phone.waitForScreen(game, "ui.menu.MainMenuScreen", 5000);
        // The first FIRE picks Continue, where the menu starts when a save exists; the second
        // answers the question it asks.
        Phone.tap(Phone.FIRE);
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the saved game", () -> GameScene.getInstance() != scene && GameScene.getInstance().getPlayer() != null
                && GameScene.getInstance().interactive && GameScene.getInstance().getPlayer().getLevel() == 4, 10000);
        assertEquals(350, GameScene.getInstance().getPlayer().getX());
    }
}
