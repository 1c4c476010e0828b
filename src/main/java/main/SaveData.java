/*
 * Writes the player through its save stream into a record of the record store and reads it back
 * through its load stream; any failure is printed and otherwise ignored.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import app.menu.GameScene;

/**
 * The saved game, kept in the record store "HDSAVE" as one record per slot (record id slot + 1)
 * holding the stream of Hero.save.
 */
public final class SaveData {

    private static final String STORE = "HDSAVE";

    /**
     * True while no game is saved; every caller reads exists() the same way.
     */
    public static boolean exists() {
        return isEmpty();
    }

    public static boolean isEmpty() {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            int count = rs.getNumRecords();
            rs.closeRecordStore();
            return count == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static void save(int slot) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole save is buffered in memory first, so the store gets the record in a single
            // write.
            DataOutputStream dos = new DataOutputStream(baos);
            GameScene.getInstance().getPlayer().save(dos);
            dos.close();
            byte[] data = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // A store holding fewer records than slot + 1 gets a new record appended; otherwise
            // record slot + 1 is overwritten. Slot 0 on an empty store appends.
            if (rs.getNumRecords() < slot + 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(slot + 1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void load(int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            // A missing record throws here, so the player's load is never called and the hero
            // stays as it was.
            byte[] data = rs.getRecord(slot + 1);
            rs.closeRecordStore();
            GameScene.getInstance().getPlayer().load(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
