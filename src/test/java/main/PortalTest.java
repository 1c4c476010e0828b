/*
 * Jumps the hero from the first map onto a block holding a portal and checks it lands in the town
 * at map level 1. It then walks left into the town's portal and checks the hero returns to map
 * group 1 at x 110.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.menu.GameScene;

public class PortalTest {

    @Test
    public void thePortalOnTheBlockLeadsToTheTownWhosePortalOnTheLeftLeadsBack() {
        Phone.boot();
        GameScene scene = Phone.newGame();
        Hero hero = scene.getPlayer();
        GameManager game = GameManager.getInstance();

        // Jump left onto the block at x 32-64, where the portal to the town stands.
        game.holdKey(Phone.LEFT);
        Phone.tap(Phone.UP);
        // LEFT stays held until the map group reads 0, so the jump carries the hero onto the
        // block.
        Phone.waitFor("the town", () -> scene.getMapGroup() == 0, 5000);
        game.releaseKey(Phone.LEFT);
        assertEquals(1, scene.getMapLevel());
        Phone.waitFor("the fade", () -> scene.interactive && !hero.airborne, 5000);

        game.holdKey(Phone.LEFT);
        // LEFT is held through the whole walk, and the wait ends only once the scene is back on
        // group 1 and interactive.
        Phone.waitFor("Rừng Xanh 1 again", () -> scene.getMapGroup() == 1 && scene.interactive, 10000);
        game.releaseKey(Phone.LEFT);
        Phone.waitFor("the fade", () -> scene.interactive && !hero.airborne, 5000);
        assertEquals(110, hero.getX());
    }
}
