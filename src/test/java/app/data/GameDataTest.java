/*
 * Checks game data loading against the bundled resources: archive extraction, reading the archive
 * away from the phone emulator, long name files, and how character and task rows become units and
 * records. The phone is booted once and one shared GameData serves the tests, so a test that swaps
 * resources rebuilds it before leaving.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;

import main.BattleUnit;
import main.Commander;
import main.Hero;
import main.Phone;
import main.Unit;

public class GameDataTest {

    private static GameData data;

    @BeforeClass
    public static void load() {
        Phone.boot();
        data = new GameData();
        data.load();
    }

    @Test
    public void pakEntriesAreFoundByNameAndPackedOnesAreUnpacked() {
        PakArchive pak = new PakArchive("/DataBase/test.pak");
        // One entry is stored as is and one packed; both come back as their original bytes.
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, pak.extract("/raw.bin"));
        assertArrayEquals("abcabcab".getBytes(), pak.extract("/packed.bin"));
    }

    /**
     * A plain Java runtime loads the archive as it is, with no MIDP resource lookup, here from
     * streams that hand out at most three bytes a read.
     */
    @Test
    public void theArchiveLoadsOnAPlainRuntimeFromStreamsThatReadInShortPieces() throws Exception {
        // With no parent loader, findClass defines PakArchive and each class it refers to afresh
        // from system resources, apart from the Java platform classes.
        ClassLoader plain = new ClassLoader(null) {
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                try {
                    byte[] code = ClassLoader.getSystemResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(ClassLoader.getSystemResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        // Each read returns at most three bytes, so the archive code has to keep
                        // reading until it has all it asked for.
                        return super.read(b, off, Math.min(len, 3));
                    }
                };
            }
        };
        // The class comes from another loader, so it is not the test's PakArchive type and has to
        // be built and called through reflection.
        Object pak = plain.loadClass(PakArchive.class.getName()).getConstructor(String.class).newInstance("/DataBase/hd.pak");
        byte[] table = (byte[]) pak.getClass().getMethod("extract", String.class).invoke(pak, "/character.spr");
        assertArrayEquals(new PakArchive("/DataBase/hd.pak").extract("/character.spr"), table);
    }

    @Test
    public void namesPastTheFirst2500BytesOfTheirFileAreRead() throws Exception {
        ClassLoader resources = MIDletResourceLoader.classLoader;
        String names = new String(resources.getResourceAsStream("DataBase/character.sps").readAllBytes(), "UTF-16LE");
        StringBuilder padding = new StringBuilder();
        while (padding.length() < 1500) {
            padding.append("x");
        }
        // The escape is needed because a bare '|' is regex alternation. The 1500 padding
        // characters add 3000 bytes in UTF-16LE after the first '|', pushing the later names past
        // byte 2500.
        final byte[] longer = names.replaceFirst("\\|", "|" + padding).getBytes("UTF-16LE");
        // Only that one file is served from the padded bytes; every other name goes to the
        // original loader.
        MIDletResourceLoader.classLoader = new ClassLoader(resources) {
            public InputStream getResourceAsStream(String name) {
                return name.equals("DataBase/character.sps") ? new ByteArrayInputStream(longer) : super.getResourceAsStream(name);
            }
        };
        try {
            new GameData().load();
            assertEquals("Hổ Vương", GameData.getInstance().getCharacterName((short) 6));
        } finally {
            MIDletResourceLoader.classLoader = resources;
            data = new GameData();
            data.load();
        }
    }

    @Test
    public void characterRowsBuildTheirClassWithStatsAndNames() {
        Unit hero = data.buildActor((short) 0);
        assertTrue(hero instanceof Hero);
        assertEquals("Tiểu Hoàng Đế Thiếu niên anh hùng", hero.toString());
        Unit wolf = data.buildActor((short) 1);
        // Row 1 builds exactly a BattleUnit, not a subclass, carrying the row's health, attack,
        // experience and type id.
        assertEquals(BattleUnit.class, wolf.getClass());
        assertEquals(50, wolf.getMaxHealth());
        assertEquals(12, wolf.getAttack());
        assertEquals(20, wolf.getExperience());
        assertEquals(1, wolf.getTypeId());
        assertTrue(data.buildActor((short) 6) instanceof Commander);
        assertEquals("Hổ Vương", data.getCharacterName((short) 6));
    }

    @Test
    public void taskRowsBecomeRecordsWithNameRewardAndMainLineFlag() {
        // Seven task rows are expected; task 6 is a side task and task 5 a main-line one.
        assertEquals(7, data.getTasks().length);
        CharacterRecord wolves = data.getTask((short) 6);
        assertEquals("Diệt sói", wolves.getName());
        assertEquals("50 kinh nghiệm", wolves.getReward());
        assertFalse(wolves.isMainLine());
        assertTrue(data.getTask((short) 5).isMainLine());
    }
}
