/*
 * Saves the hero, its tasks and quest flags to slot 0, overwrites them, loads the slot back and
 * checks that each value returns. The second test checks that save and load let a stream's
 * IOException through. Both tests share one scene and hero, made before either runs.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import app.data.GameData;
import app.menu.GameScene;

public class SaveTest {

    private static GameScene scene;
    private static Hero hero;

    @BeforeClass
    public static void newScene() {
        Phone.boot();
        // Before any save, exists() answers true and isEmpty() answers true; after the save below,
        // exists() answers false.
        assertTrue("no save: exists() answers true", SaveData.exists());
        assertTrue(SaveData.isEmpty());
        scene = Phone.newScene();
        hero = scene.getPlayer();
    }

    @Test
    public void saveThenLoadRoundTripsTheHeroThroughTheRecordStore() {
        hero.setLevel((byte) 3);
        hero.setExperience(42);
        hero.setHealth(200);
        hero.setPosition((short) 300, (short) 272, (short) 0);
        scene.acceptTask((short) 6);
        Quest.setFlag(7, true);
        SaveData.save(0);
        assertFalse(SaveData.exists());
        assertFalse(SaveData.isEmpty());

        // Each value changed below differs from what was saved, so the checks after load can only
        // pass if load restores it; the map level set to 3 must come back as 1.
        hero.setLevel((byte) 1);
        hero.setExperience(0);
        hero.setPosition((short) 80, (short) 272, (short) 0);
        hero.removeSideTask((short) 6);
        GameData.getInstance().getTask((short) 6).reset();
        Quest.setFlag(7, false);
        scene.setMapLevel((byte) 3);

        SaveData.load(0);
        assertEquals(3, hero.getLevel());
        assertEquals(42, hero.getExperience());
        assertEquals(200, hero.getHealth());
        assertEquals(300, hero.getX());
        assertEquals(1, scene.getMapLevel());
        assertTrue(hero.hasTask((short) 6));
        assertEquals(1, GameData.getInstance().getTask((short) 6).getState());
        assertTrue(Quest.isFlagSet((short) 7));
    }

    @Test
    public void aSaveThatCannotBeWrittenOrReadToItsEndFailsWithTheStreamsError() {
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("no room");
            }
        };
        assertThrows(IOException.class, () -> hero.save(new DataOutputStream(full)));
        // load reads past these three bytes, where DataInputStream throws EOFException, which is
        // an IOException.
        byte[] truncated = { 1, 0, 0 };
        assertThrows(IOException.class, () -> hero.load(new DataInputStream(new ByteArrayInputStream(truncated))));
    }
}
