/*
 * Starts a new game once on its own thread and checks the first map, the hero's start state,
 * walking, a wall, a jump and chained attacks. All tests share that game, so each starts by
 * waiting for the hero to stand still on the floor.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import app.menu.GameScene;

public class NewGameTest {

    private static GameScene scene;
    private static Hero hero;

    @BeforeClass
    public static void newGame() {
        Phone.boot();
        scene = Phone.newGame();
        hero = scene.getPlayer();
    }

    private static void waitOnFloor() {
        Phone.waitFor("the hero standing on the floor", () -> !hero.airborne && hero.getFacing() == 0
                && hero.getY() + hero.getHeight() / 2 == 304, 3000);
    }

    @Test
    public void aNewGameShowsArea1OfGroup1WithTheHeroOnTheFloorAndTheMainTask() {
        assertEquals(1, scene.getMapGroup());
        assertEquals(1, scene.getMapLevel());
        waitOnFloor();
        assertEquals(5, hero.getMainTask().getId());
        assertEquals(1, hero.getLevel());
        assertEquals(100, GameManager.getInstance().getProgress());
    }

    @Test
    public void leftAndRightWalkTheWallStopsHimAndUpJumpsBackToTheFloor() {
        waitOnFloor();
        int x = hero.getX();
        Phone.hold(Phone.RIGHT, 300);
        assertTrue(hero.getX() > x);
        // '4' walks left like LEFT, and a full second is long enough to reach the block.
        Phone.hold('4', 1000);
        // The hero's x is his centre, 16 px right of his left edge, so resting against the block's
        // right side at 64 puts him at 80.
        assertEquals("stopped by the block at x 32-64", 64 + 16, hero.getX());

        Phone.tap(Phone.UP);
        // The jump counts once y + 32 rises more than 40 px above the floor line.
        Phone.waitFor("the jump", () -> hero.getY() + 32 < 304 - 40, 1000);
        waitOnFloor();
    }

    @Test
    public void fireAttacksAndChainsTheComboSequences() {
        waitOnFloor();
        Phone.tap(Phone.FIRE);
        Phone.waitFor("the first attack", () -> hero.getFacing() == 13, 1000);
        Phone.waitFor("the attack to end", () -> hero.getFacing() == 0, 1000);
        Phone.tap('5');
        // '5' attacks like FIRE and chains the next sequence, facing 14 after the first attack's
        // 13.
        Phone.waitFor("the second attack", () -> hero.getFacing() == 14, 1000);
    }
}
