/*
 * Checks how a quest's conditions decide whether it fires. fires() builds a new touch quest at the
 * hero's position and feeds each condition to readRequirement as a count plus a stream of short
 * ids. It then runs one update and reports whether the quest's own flag got set. The hero comes
 * from one scene made before all tests, so level, task and flag changes carry from one assertion
 * to the next.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import app.data.CharacterRecord;
import app.data.GameData;
import app.menu.GameScene;

public class QuestTest {

    private static Hero hero;
    /**
     * Each fires() call takes the next id from 300 up, so a flag set by an earlier quest never
     * answers for a later one, and none meets the event flag 50 used below.
     */
    private static short nextId = 300;

    @BeforeClass
    public static void newScene() {
        Phone.boot();
        GameScene scene = Phone.newScene();
        hero = scene.getPlayer();
    }

    /**
     * Whether a touch quest on the hero fires, given conditions as pairs of a key and its ids (or
     * for the level keys its value).
     */
    private static boolean fires(Object... conditions) throws IOException {
        Quest quest = new Quest((byte) 0, true, hero.getX(), hero.getY(), (short) 0, (short) 40, (short) 64, (short) 0);
        short id = nextId++;
        quest.setData(id, (byte) 0, false, "none");
        for (int i = 0; i < conditions.length; i += 2) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int count = 0;
            // A level bound passes its value as the count with an empty stream, so MiniLevel with
            // 4 gives count 4 and no bytes.
            if (conditions[i + 1] instanceof Integer) {
                count = (Integer) conditions[i + 1];
            } else {
                // An id list is written as two-byte shorts and counted, so new short[] { 1 } gives
                // count 1 and two bytes for readRequirement to read.
                for (short task : (short[]) conditions[i + 1]) {
                    out.writeShort(task);
                    count++;
                }
            }
            quest.readRequirement((String) conditions[i], (short) count,
                    new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        }
        quest.update(0);
        return Quest.isFlagSet(id);
    }

    @Test
    public void levelBoundsTasksAndEventsDecideWhetherAQuestFires() throws IOException {
        hero.setLevel((byte) 3);
        // At level 3 both bounds are inclusive: a minimum of 4 blocks, a minimum and a maximum of
        // 3 fires, and a maximum of 2 blocks.
        assertTrue(fires());
        assertFalse(fires("MiniLevel", 4));
        assertTrue(fires("MiniLevel", 3, "MaxLevel", 3));
        assertFalse(fires("MaxLevel", 2));

        CharacterRecord task = GameData.getInstance().getTask((short) 1);
        task.reset();
        assertFalse("Mission+ needs the task handed in", fires("Mission+", new short[] { 1 }));
        assertTrue(fires("Mission-", new short[] { 1 }));
        task.setOwner(hero);
        task.accept();
        task.submit();
        assertTrue(fires("Mission+", new short[] { 1 }));
        assertFalse(fires("Mission-", new short[] { 1 }));

        assertFalse("Mission= needs the hero to hold it", fires("Mission=", new short[] { 2 }));
        hero.addSideTask((short) 2);
        assertTrue(fires("Mission=", new short[] { 2 }));

        Quest.setFlag(50, false);
        assertFalse(fires("Event+", new short[] { 50 }));
        assertTrue(fires("Event-", new short[] { 50 }));
        Quest.setFlag(50, true);
        assertTrue(fires("Event+", new short[] { 50 }));
        assertFalse(fires("Event-", new short[] { 50 }));
    }

    @Test
    public void activatingTheMainTaskTakesItOnAgainWithoutHandingItIn() {
        CharacterRecord task = hero.getMainTask();
        task.reset();
        long experience = hero.getExperience();
        Phone.confirming(hero::acceptMainTask);
        assertEquals(1, task.getState());
        assertEquals(experience, hero.getExperience());
    }
}
