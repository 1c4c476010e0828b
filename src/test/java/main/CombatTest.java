/*
 * Checks combat rules on one scene built once: kill experience and level-ups, damage rolls with
 * crits, a wolf's slow, the boss's poison and the boss's choices in think. Phone.rolls replaces
 * the random source so each roll is fixed; values are offsets above a range's minimum.
 * Phone.confirming taps FIRE in the background so level-up messages do not block the test thread.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import app.entity.Entity;
import app.menu.GameScene;
import app.slots.SlotEntry;

public class CombatTest {

    private static GameScene scene;
    private static Hero hero;

    @BeforeClass
    public static void newScene() {
        Phone.boot();
        scene = Phone.newScene();
        hero = scene.getPlayer();
    }

    @Before
    public void freshHero() {
        // Effects left on the hero by an earlier test, such as slow or poison, are cleared before
        // each test.
        hero.resetTimers();
    }

    private static BattleUnit unit(int id) {
        for (Entity entity : scene.getMap().getScene().getActors()) {
            if (entity instanceof BattleUnit && ((BattleUnit) entity).getTypeId() == id) {
                return (BattleUnit) entity;
            }
        }
        // A missing type id fails the test here instead of giving null.
        throw new AssertionError("no unit " + id);
    }

    @Test
    public void killingAWolfGivesItsExperienceToTheHeroWhoLevelsUp() {
        BattleUnit wolf = unit(1);
        hero.setLevel((byte) 1);
        hero.setExperience(0);
        hero.setStrikePower(1000);
        Phone.confirming(() -> {
            wolf.handleInput(new SlotEntry((short) 1, null, hero));
            // Up to 100 updates of 50 ms give the wolf at most 5 s to reach facing 10, the dying
            // state.
            for (int i = 0; i < 100 && wolf.getFacing() != 10; i++) {
                wolf.update(50);
            }
        });
        assertEquals("dying", 10, wolf.getFacing());
        assertEquals("20 experience: level 2 took 15", 2, hero.getLevel());
        // 20 experience from 0 at level 1 passes the 15 needed for level 2, leaving 5.
        assertEquals(5, hero.getExperience());
    }

    @Test
    public void damageIsTheAttackPowerWithinATenthAndACritAddsItsBonus() throws Exception {
        BattleUnit wolf = unit(1);
        hero.setStrikePower(20);
        // Strike power 20 within a tenth spans 18 to 22: roll 0 gives 18, roll 3 gives 21. The
        // second roll picks a crit: 500 gives none, while 50 with roll 2 gives 20 plus a 350/1000
        // bonus, 27.
        int[][] cases = { { 0, 500, 18 }, { 3, 500, 21 }, { 2, 50, 20 + 20 * 350 / 1000 } };
        for (int[] roll : cases) {
            Phone.rolls(roll[0], roll[1]);
            wolf.resetTimers();
            wolf.handleInput(new SlotEntry((short) 1, null, hero));
            // Each case expects 50 minus its damage, so the wolf starts each hit at 50 health.
            assertEquals(50 - roll[2], wolf.getHealth());
        }
    }

    @Test
    public void aWolfsSlowLandsOnTheHeroAtItsChanceAndWearsOff() throws Exception {
        BattleUnit wolf = unit(1);
        wolf.resetTimers();
        Phone.rolls(30);
        wolf.onCollide(hero, 0);
        assertEquals("30 is not under rank 30", -1, hero.getTertiaryEffectType());
        hero.resetTimers();
        Phone.rolls(29);
        wolf.onCollide(hero, 0);
        assertEquals("slowed", 4, hero.getTertiaryEffectType());
        // 4999 ms keeps the slow; one more ms reaches 5 s and it ends.
        hero.update(4999);
        assertEquals(4, hero.getTertiaryEffectType());
        hero.update(1);
        assertEquals("worn off after 5 s", -1, hero.getTertiaryEffectType());
    }

    @Test
    public void theBossPoisonTakesTenEveryTwoSecondsWhileItLasts() throws Exception {
        BattleUnit boss = unit(6);
        boss.resetTimers();
        Phone.rolls(0);
        boss.onCollide(hero, 0);
        // The boss hit takes 12 from full health.
        long hit = hero.getMaxHealth() - 12;
        assertEquals(hit, hero.getHealth());
        hero.update(2000);
        assertEquals(hit - 10, hero.getHealth());
        hero.update(2000);
        hero.update(2000);
        // After 6 s only two ticks of 10 have landed, since the poison lasts 5 s.
        assertEquals("two periods in its 5 s", hit - 20, hero.getHealth());
    }

    @Test
    public void theBossFarFromTheHeroSummonsOnARollOf51To59AndWalksAtHimToAttackOn61To89() throws Exception {
        Commander boss = (Commander) unit(6);
        boss.target = hero;
        // The hero stands 300 px from the boss, on the same row.
        hero.setPosition((short) (boss.getX() + 300), boss.getY(), (short) 0);
        Phone.rolls(55);
        boss.thinkTimer = 1000;
        boss.think(0);
        assertEquals("summons", 24, boss.getFacing());
        // Mode and animation are reset so the second think starts from the same state as the
        // first.
        boss.setMode((byte) 0);
        boss.setAnimState((byte) 0);
        Phone.rolls(70);
        boss.thinkTimer = 1000;
        boss.think(0);
        assertEquals("attacks: walks at the hero", 4, boss.getAnimState());
        assertEquals("walking, not summoning", 1, boss.getFacing());
    }

    @Test
    public void experiencePastSeveralThresholdsRaisesSeveralLevelsAndRebuildsTheStats() {
        hero.setLevel((byte) 1);
        hero.setExperience(0);
        int points = hero.getSkillPoints();
        // 130 experience from level 1: 15 reaches level 2 and 105 more reaches level 3, leaving
        // 10.
        Phone.confirming(() -> hero.addExp(15 + 105 + 10));
        assertEquals(3, hero.getLevel());
        assertEquals(10, hero.getExperience());
        assertEquals(330, hero.getExpNeeded());
        assertEquals(315, hero.getMaxHealth());
        assertEquals(315, hero.getHealth());
        // One skill point is given per level gained.
        assertEquals(points + 2, hero.getSkillPoints());
    }
}
