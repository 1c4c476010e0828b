/*
 * Walks the hero into the trader, lets the trader's script run with every message confirmed, then
 * completes the wolf task by hand and hands it in. Task 6's states go from 1 when accepted, to 2
 * when complete, to 3 once handed in. The game thread's stack shows when runScript has ended.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.data.CharacterRecord;
import app.data.GameData;
import app.menu.GameScene;

public class NpcTaskTest {

    @Test
    public void theTradersScriptGivesTheWolfTaskWhichIsHandedInForItsRewardOnceDone() {
        Phone.boot();
        GameScene scene = Phone.newGame();
        Thread game = Phone.gameThread;
        Hero hero = scene.getPlayer();
        CharacterRecord wolves = GameData.getInstance().getTask((short) 6);

        // Walking into the trader runs his script: dialogue, a choice, the task, a story text.
        GameManager.getInstance().holdKey(Phone.RIGHT);
        Phone.waitFor("the trader's quest", () -> Quest.isFlagSet((short) 0), 5000);
        GameManager.getInstance().releaseKey(Phone.RIGHT);
        // The script's dialogue, choice and story text all wait on FIRE, which confirming keeps
        // tapping.
        Phone.confirming(() -> Phone.waitFor("the script to end", () -> !Phone.runs(game, "app.menu.GameScene.runScript"), 20000));
        assertEquals("accepted", 1, wolves.getState());
        assertTrue(hero.hasTask((short) 6));

        // Two wolves down, then 5 at the trader hands the task in.
        wolves.increaseAim();
        wolves.increaseAim();
        assertEquals("complete", 2, wolves.getState());
        // Holding '5' at the trader starts the hand-in.
        Phone.hold('5', 200);
        Phone.confirming(() -> Phone.waitFor("the hand-in", () -> wolves.getState() == 3
                && !Phone.runs(game, "app.menu.GameScene.runScript"), 10000));
        // 50 experience from level 1 reaches level 2 at 15, leaving 35.
        assertEquals("50 experience from level 1: level 2 with 35", 2, hero.getLevel());
        assertEquals(35, hero.getExperience());
    }
}
