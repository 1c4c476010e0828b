package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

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
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, pak.extract("/raw.bin"));
        assertArrayEquals("abcabcab".getBytes(), pak.extract("/packed.bin"));
    }

    @Test
    public void characterRowsBuildTheirClassWithStatsAndNames() {
        Unit hero = data.buildActor((short) 0);
        assertTrue(hero instanceof Hero);
        assertEquals("Tiểu Hoàng Đế Thiếu niên anh hùng", hero.toString());
        Unit wolf = data.buildActor((short) 1);
        assertEquals(BattleUnit.class, wolf.getClass());
        assertEquals(50, wolf.getMaxHealth());
        assertEquals(12, wolf.getAttack());
        assertEquals(20, wolf.getExperience());
        assertEquals(1, wolf.getSpeed());
        assertTrue(data.buildActor((short) 6) instanceof Commander);
        assertEquals("Hổ Vương", data.getCharacterName((short) 6));
    }

    @Test
    public void taskRowsBecomeRecordsWithNameRewardAndMainLineFlag() {
        assertEquals(7, data.getCharacters().length);
        CharacterRecord wolves = data.getCharacter((short) 6);
        assertEquals("Diệt sói", wolves.getName());
        assertEquals("50 kinh nghiệm", wolves.getReward());
        assertFalse(wolves.isActive());
        assertTrue(data.getCharacter((short) 5).isActive());
    }
}
