/*
 * Drives the in-game SMS purchase screen opened by the area-2 gate and checks three results for an
 * unpaid and a paid answer: the answer shown, the static reward flag and the claim stored in the
 * HDSMS record store. Tests run in name order, so the unpaid case runs before any paid claim is
 * stored. @After puts SmsSender back to unpaid and clears the reward flag.
 */
package sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.menu.GameScene;
import main.Phone;
import screen.SmsPurchaseScreen;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseGateTest {

    private static GameScene scene;

    @BeforeClass
    public static void newScene() {
        Phone.boot();
        scene = Phone.newScene();
    }

    @After
    public void unpaid() {
        SmsSender.answerPaid(false);
        SmsPurchaseScreen.rewardClaimed = false;
    }

    /**
     * Reads the text of the scene's private timedDialog through reflection; renaming either field
     * makes this throw NoSuchFieldException.
     */
    private static String dialogText() throws Exception {
        Field dialog = GameScene.class.getDeclaredField("timedDialog");
        dialog.setAccessible(true);
        Object box = dialog.get(scene);
        Field text = box.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(box);
    }

    private static boolean storedClaim() throws Exception {
        // Opening with false never creates the store, so record 1 must already exist; its first
        // byte is read as the claim boolean.
        RecordStore store = RecordStore.openRecordStore("HDSMS", false);
        boolean claimed = new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readBoolean();
        store.closeRecordStore();
        return claimed;
    }

    /**
     * Sends the purchase from the screen opened by the area-2 gate and returns the answer shown.
     */
    private static String buyAtTheGate() throws Exception {
        scene.getPlayer().setX((short) 320);
        int x = scene.getPlayer().getX();
        Thread game = Phone.play(() -> {
            scene.enterArea(1, 2, (byte) 4, 80, 304);
            scene.paintLayer(scene.graphics, 0);
        });
        Phone.waitForScreen(game, "screen.SmsPurchaseScreen", 5000);
        // By the time the screen shows, the hero has been pushed back 30, for example from 320 to
        // 290.
        assertEquals("walked back", x - 30, scene.getPlayer().getX());
        Phone.tap(Phone.LSK);
        // The answer dialog is up once the game thread runs inside GameScene.runScreen. FIRE then
        // returns to the purchase screen, and RSK leaves it, ending the thread.
        Phone.waitFor("the answer", () -> Phone.runs(game, "app.menu.GameScene.runScreen"), 5000);
        String answer = dialogText();
        Phone.sleep(500);
        Phone.tap(Phone.FIRE);
        Phone.waitForScreen(game, "screen.SmsPurchaseScreen", 2000);
        Phone.tap(Phone.RSK);
        Phone.waitFor("the game", () -> !game.isAlive(), 2000);
        return answer;
    }

    @Test
    public void a_anUnpaidAnswerKeepsArea2Closed() throws Exception {
        assertEquals("Gửi Thất bại!", buyAtTheGate());
        assertFalse(SmsPurchaseScreen.rewardClaimed);
        assertFalse(storedClaim());
        assertEquals(1, scene.getMapLevel());
    }

    @Test
    public void b_aPaidAnswerReportsSuccessAndStoresTheClaim() throws Exception {
        SmsSender.answerPaid(true);
        assertEquals("Gửi Thành công!", buyAtTheGate());
        assertTrue(SmsPurchaseScreen.rewardClaimed);
        assertTrue(storedClaim());
    }
}
