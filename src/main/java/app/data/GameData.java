/*
 * Loads three binary tables from an archive, pairs each row with two text columns read from UTF-16
 * resources, and turns rows into game objects. Each table starts with a two-byte row count,
 * followed by fixed-width rows of two-byte big-endian cells read through readCell. load() must run
 * before buildActor, buildEquip, getTask or getCharacterName. It converts the task table into
 * CharacterRecord objects at once and drops that table's raw data, while the character and
 * equipment bytes stay until unload(). The most recently constructed instance is shared through
 * getInstance().
 */
package app.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import equipment.EquipRecord;
import main.BattleUnit;
import main.Commander;
import main.Hero;
import main.Unit;

public final class GameData {

    /**
     * Set by every constructor call, so it refers to the last GameData built; it is null until one
     * is built.
     */
    private static GameData instance;
    private PakArchive archive;
    private byte[] characterData;
    private String[][] characterNames;
    private byte[] equipData;
    private String[][] equipNames;
    private byte[] taskData;
    private String[][] taskNames;
    private CharacterRecord[] tasks;
    /**
     * Cells per row in the character table; with charCellSize bytes per cell, a row spans 44
     * bytes.
     */
    private static byte charColumns = 22;
    private static byte charCellSize = 2;
    /**
     * Text columns loaded per row from the matching string file; column 0 is read as the name and
     * column 1 as the description.
     */
    private static byte charStringCols = 2;
    private static byte equipColumns = 10;
    private static byte equipCellSize = 2;
    private static byte equipStringCols = 2;
    /**
     * Cells per row in the task table; at 2 bytes per cell, a row spans 34 bytes.
     */
    private static byte taskColumns = 17;
    private static byte taskCellSize = 2;
    private static byte taskStringCols = 2;

    public GameData() {
        instance = this;
        this.archive = new PakArchive("/DataBase/hd.pak");
    }

    public static GameData getInstance() {
        return instance;
    }


    /**
     * Each table follows the same sequence: raw bytes, then the row count taken from them, then
     * that many rows of strings, then a dump to standard output. Task rows become CharacterRecord
     * objects, and the task bytes and strings are released afterwards because nothing else reads
     * them.
     */
    public final void load() {
        this.characterData = readArchiveFile("/character.spr");
        int characterRows = readRowCount(this.characterData);
        this.characterNames = loadStrings("/character.sps", charStringCols, characterRows);
        dumpTable("\u89d2\u8272\u8868", this.characterData, this.characterNames, charColumns, charCellSize, charStringCols);
        this.equipData = readArchiveFile("/equ.arm");
        int equipRows = readRowCount(this.equipData);
        this.equipNames = loadStrings("/equ.ars", equipStringCols, equipRows);
        dumpTable("\u88c5\u5907\u8868", this.equipData, this.equipNames, equipColumns, equipCellSize, equipStringCols);
        this.taskData = readArchiveFile("/task.arm");
        int taskRows = readRowCount(this.taskData);
        this.taskNames = loadStrings("/task.ars", taskStringCols, taskRows);
        dumpTable("\u4efb\u52a1\u8868", this.taskData, this.taskNames, taskColumns, taskCellSize, taskStringCols);
        this.tasks = new CharacterRecord[taskRows];
        for (int y = 0; y < taskRows; y++) {
            // Columns 0 and 8 to 12 are not read. Column 7 is scaled by 10 into a long, so 25
            // becomes 250, and column 15 gives true only when it is zero.
            this.tasks[y] = new CharacterRecord((byte) readCell(this.taskData, y, 3, taskColumns, taskCellSize), (short) y, this.taskNames[0][y], this.taskNames[1][y], (short) readCell(this.taskData, y, 1, taskColumns, taskCellSize), (short) readCell(this.taskData, y, 2, taskColumns, taskCellSize), (short) readCell(this.taskData, y, 4, taskColumns, taskCellSize), (short) readCell(this.taskData, y, 5, taskColumns, taskCellSize), (short) readCell(this.taskData, y, 6, taskColumns, taskCellSize), ((long) readCell(this.taskData, y, 7, taskColumns, taskCellSize)) * 10, (short) readCell(this.taskData, y, 13, taskColumns, taskCellSize), (short) readCell(this.taskData, y, 14, taskColumns, taskCellSize), (short) readCell(this.taskData, y, 15, taskColumns, taskCellSize) == (short) 0, (short) readCell(this.taskData, y, 16, taskColumns, taskCellSize));
        }
        this.taskData = null;
        for (int i = 0; i < this.taskNames.length; i++) {
            for (int j = 0; j < this.taskNames[i].length; j++) {
                this.taskNames[i][j] = null;
            }
            this.taskNames[i] = null;
        }
        this.taskNames = null;
    }


    /**
     * Requires a prior load(), since every table is dereferenced without null checks; after this,
     * buildActor, buildEquip and the task getters cannot be used until load() runs again.
     */
    public final void unload() {
        this.characterData = null;
        for (int i = 0; i < this.characterNames.length; i++) {
            for (int j = 0; j < this.characterNames[i].length; j++) {
                this.characterNames[i][j] = null;
            }
            this.characterNames[i] = null;
        }
        this.characterNames = null;
        this.equipData = null;
        for (int i2 = 0; i2 < this.equipNames.length; i2++) {
            for (int j2 = 0; j2 < this.equipNames[i2].length; j2++) {
                this.equipNames[i2][j2] = null;
            }
            this.equipNames[i2] = null;
        }
        this.equipNames = null;
        for (int i3 = 0; i3 < this.tasks.length; i3++) {
            if (this.tasks[i3] != null) {
                this.tasks[i3].release();
                this.tasks[i3] = null;
            }
        }
        this.tasks = null;
    }

    private byte[] readArchiveFile(String path) {
        return this.archive.extract(path);
    }

    private static int readRowCount(byte[] data) {
        // Big-endian two-byte count with the high byte sign-extended: bytes 0x01 0x2C give 300,
        // and a high byte of 0x80 or more gives a negative count.
        return ((data[0] << 8) | (data[1] & 255));
    }

    /**
     * Reads a classpath resource directly rather than through the archive, decodes it as two-byte
     * little-endian characters and drops the first character; returns an empty string if an
     * IOException occurs.
     */
    private String readTextResource(String fileName) {
        int c1;
        int c2;
        // The file is read to its end in pieces of up to 2500 bytes, as a single read may return
        // fewer bytes than the file holds.
        byte[] temp = new byte[2500];
        String result = "";
        try {
            InputStream is = getClass().getResourceAsStream(fileName);
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (int read; (read = is.read(temp)) != -1;) {
                whole.write(temp, 0, read);
            }
            is.close();
            temp = whole.toByteArray();
            StringBuffer sb = new StringBuffer("");
            int i = 0;
            // Each char is two little-endian bytes.
            while (i < temp.length) {
                c1 = temp[i];
                i++;
                if (c1 < 0) {
                    c1 += 256;
                }
                // The file holds whole two-byte characters, so index i stays within bounds.
                c2 = temp[i];
                i++;
                if (c2 < 0) {
                    c2 += 256;
                }
                // Low byte first, so bytes 0x41 0x00 give 'A'.
                sb = sb.append((char) (c1 + (c2 << 8)));
            }
            result = sb.toString();
            // An empty resource makes this substring call throw StringIndexOutOfBoundsException.
            result = result.substring(1, result.length());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Builds a number-by-length grid from '|'-terminated fields, where field k goes to column k %
     * number and row k / number. With number 2, 'a|b|c|d|' gives column 0 = {a, c} and column 1 =
     * {b, d}. Any text after the last '|' is ignored.
     */
    private String[][] loadStrings(String fileName, byte number, int length) {
        String[][] names = new String[number][length];
        for (int i = 0; i < number; i++) {
            String tempString;
            if (this.archive == null) {
                tempString = null;
            } else {
                // The same resource is read again for every column, so it is read number times.
                tempString = readTextResource(new StringBuffer().append("/DataBase").append(fileName).toString());
            }
            int index = 0;
            int offset = 0;
            for (int j = 0; j < tempString.length(); j++) {
                if (tempString.charAt(j) == '|') {
                    if (index % number == i) {
                        names[i][index / number] = new String(tempString.substring(offset, j));
                    }
                    offset = j + 1;
                    index++;
                }
            }
        }
        return names;
    }

    /**
     * The byte offset is row*columns*cellSize + column*cellSize + cellSize, and the trailing
     * cellSize skips the two-byte row count. In the task table (17 columns, 2 bytes each), row 1,
     * column 3 gives 34 + 6 + 2 = 42. Bytes 42 and 43 are then combined big-endian, with the high
     * byte sign-extended.
     */
    private static int readCell(byte[] data, int ySt, int xSt, byte bLineYs, byte bXs) {
        return ((data[(((ySt * bLineYs) * bXs) + (xSt * bXs)) + bXs] << 8) | (data[(((ySt * bLineYs) * bXs) + (xSt * bXs)) + bXs + 1] & 255));
    }

    /**
     * Prints the title, then one line per row: every numeric cell, then each string column, all
     * separated by two spaces.
     */
    private void dumpTable(String tableName, byte[] data, String[][] names, byte columns, byte cellSize, byte stringColumns) {
        System.out.println(tableName);
        int rowCount = readRowCount(data);
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columns; j++) {
                System.out.print(new StringBuffer().append(readCell(data, i, j, columns, cellSize)).append("  ").toString());
            }
            for (int i2 = 0; i2 < stringColumns; i2++) {
                System.out.print(new StringBuffer().append(names[i2][i]).append("  ").toString());
            }
            System.out.println();
        }
        System.out.println();
    }

    /**
     * Valid only between load() and unload().
     */
    public final String getCharacterName(short id) {
        return this.characterNames[0][id];
    }

    /**
     * Reads columns 1 to 21 of row id; column 0 is not read. Row 0 always becomes a Hero, other
     * rows whose column 7 equals 6 become a Commander, and all remaining rows become a BattleUnit.
     */
    public final Unit buildActor(short id) {
        Unit actor;
        long cell1 = readCell(this.characterData, id, 1, charColumns, charCellSize);
        short cell2 = (short) readCell(this.characterData, id, 2, charColumns, charCellSize);
        short cell3 = (short) readCell(this.characterData, id, 3, charColumns, charCellSize);
        short cell4 = (short) readCell(this.characterData, id, 4, charColumns, charCellSize);
        short cell5 = (short) readCell(this.characterData, id, 5, charColumns, charCellSize);
        short cell6 = (short) readCell(this.characterData, id, 6, charColumns, charCellSize);
        byte cell7 = (byte) readCell(this.characterData, id, 7, charColumns, charCellSize);
        // Any column-7 value other than 0 or 6 is folded into 1 (3 becomes 1, for example), so the
        // type choice below sees only 0, 1 or 6.
        if (!(cell7 == 0 || cell7 == 6)) {
            cell7 = 1;
        }
        byte cell8 = (byte) readCell(this.characterData, id, 8, charColumns, charCellSize);
        byte cell9 = (byte) readCell(this.characterData, id, 9, charColumns, charCellSize);
        short cell10 = (short) readCell(this.characterData, id, 10, charColumns, charCellSize);
        long cell11 = readCell(this.characterData, id, 11, charColumns, charCellSize);
        byte cell12 = (byte) readCell(this.characterData, id, 12, charColumns, charCellSize);
        short cell13 = (short) readCell(this.characterData, id, 13, charColumns, charCellSize);
        byte cell14 = (byte) readCell(this.characterData, id, 14, charColumns, charCellSize);
        short cell15 = (short) readCell(this.characterData, id, 15, charColumns, charCellSize);
        short[] actionFrames = new short[3];
        short[] actionDelays = new short[3];
        actionFrames[0] = (short) readCell(this.characterData, id, 16, charColumns, charCellSize);
        actionDelays[0] = (short) readCell(this.characterData, id, 17, charColumns, charCellSize);
        actionFrames[1] = (short) readCell(this.characterData, id, 18, charColumns, charCellSize);
        actionDelays[1] = (short) readCell(this.characterData, id, 19, charColumns, charCellSize);
        actionFrames[2] = (short) readCell(this.characterData, id, 20, charColumns, charCellSize);
        actionDelays[2] = (short) readCell(this.characterData, id, 21, charColumns, charCellSize);
        String name = this.characterNames[0][id];
        String description = this.characterNames[1][id];
        // Columns 1 and 11 are scaled by 10, so a cell of 25 yields 250.
        long baseHp = cell1 * 10;
        long xp = cell11 * 10;
        if (id == 0) {
            // Column 9 is passed before columns 7 and 8.
            actor = new Hero(id, name, description, baseHp, cell2, cell3, cell4, cell5, cell6, cell9, cell7, cell8, cell10, xp, cell12, cell13, cell14, cell15, actionFrames, actionDelays);
        } else if (cell7 == 6) {
            actor = new Commander(id, name, description, baseHp, cell2, cell3, cell4, cell5, cell6, cell9, cell7, cell8, cell10, xp, cell12, cell13, cell14, cell15, actionFrames, actionDelays);
        } else {
            actor = new BattleUnit(id, name, description, baseHp, cell2, cell3, cell4, cell5, cell6, cell9, cell7, cell8, cell10, xp, cell12, cell13, cell14, cell15, actionFrames, actionDelays);
        }
        return actor;
    }

    /**
     * Reads columns 1 to 9 of row id from the equipment table, together with that row's two
     * strings.
     */
    public final EquipRecord buildEquip(short id) {
        short cell1 = (short) readCell(this.equipData, id, 1, equipColumns, equipCellSize);
        short cell2 = (short) readCell(this.equipData, id, 2, equipColumns, equipCellSize);
        short cell3 = (short) readCell(this.equipData, id, 3, equipColumns, equipCellSize);
        short cell4 = (short) readCell(this.equipData, id, 4, equipColumns, equipCellSize);
        short cell5 = (short) readCell(this.equipData, id, 5, equipColumns, equipCellSize);
        short cell6 = (short) readCell(this.equipData, id, 6, equipColumns, equipCellSize);
        byte cell7 = (byte) readCell(this.equipData, id, 7, equipColumns, equipCellSize);
        byte cell8 = (byte) readCell(this.equipData, id, 8, equipColumns, equipCellSize);
        int cell9 = readCell(this.equipData, id, 9, equipColumns, equipCellSize);
        // Row 4 takes 60000 in place of its stored value, which is more than the 32767 a
        // sign-extended two-byte cell can produce.
        if (id == 4) {
            cell9 = 60000;
        }
        String equipName = this.equipNames[0][id];
        String equipDescription = this.equipNames[1][id];
        return new EquipRecord(id, equipName, equipDescription, cell1, cell2, cell3, cell4, cell5, cell6, cell7, cell8, cell9);
    }

    public final CharacterRecord getTask(short id) {
        return this.tasks[id];
    }

    /**
     * Returns the internal array itself, so a caller's changes affect later getTask results.
     */
    public final CharacterRecord[] getTasks() {
        return this.tasks;
    }
}
