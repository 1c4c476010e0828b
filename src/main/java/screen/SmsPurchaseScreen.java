/*
 * Runs a confirmation screen for one SMS purchase, in which the left soft key sends a message
 * through SmsSender and the right one leaves. startItem fills the title, description and counters
 * and then enters runLoop directly. onShow, when it is called, makes sure the "HDSMS" record store
 * holds a record and loads rewardClaimed from it if one exists. Each successful send raises
 * sentCount, and once it reaches requiredCount the screen enters its done state, where the next
 * accept press ends the loop. For item 6, reaching that state also sets rewardClaimed and writes
 * it to the store.
 */
package screen;

import game.fight.TextRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.GameDisplay;
import main.GameManager;
import app.menu.GameScene;
import sms.SmsSender;

public final class SmsPurchaseScreen extends BaseScreen {
    public static boolean verified = false;
    /**
     * Persisted as a single boolean in record 1 of the "HDSMS" store; hasSavedFlag reads it and
     * saveFlag writes it.
     */
    public static boolean rewardClaimed = false;
    public static boolean pending = false;
    /**
     * Indexed by itemIndex, in step with itemDescriptions and smsRequired; the chosen entry
     * becomes the title.
     */
    private static String[] itemNames = {
        "Mua Hồi sinh tại chỗ", "Mua Vàng", "Kinh nghiệm gấp đôi",
        "Mua Cấp độ", "Mua điểm Kỹ năng", "Mua Hiên Viên Thần Kiếm", "Mở thêm bài"
    };
    private static String[] itemDescriptions = {
        "Phục sinh ngay tại nơi đã chết,chi phí 5000 VND,5000 VND/Tin nhắn,Tổng cộng 1 tin nhắn",
        "Mua 20000 Vàng, chi phí 5000 VND, 5000 VND/Tin nhắn, Tổng cộng 1 tin nhắn",
        "Chỉ mua được 1 lần điểm kinh nghiệm sẽ tăng gấp đôi, chi phí 5000 VND,5000 VND/Tin nhắn, Tổng cộng 1 tin nhắn",
        "Mua cấp độ chiến đấu  tăng lên 10 lần, chi phí 5000 VND,5000 VND/Tin nhắn ,Tổng cộng 1 tin nhắn",
        "Mua 16 điểm kỹ năng để nâng cấp các kỹ năng trong cột, chi phí 5000 VND,5000 VND/Tin nhắn,Tổng cộng 1 tin nhắn",
        "Chỉ mua được 1 lần cây Hiên Viên Thần kiếm  mạnh nhất và tuyệt nhất, chi phí 5000 VND, 5000 VND/Tin nhắn, tổng cộng 1 tin nhắn",
        "Kích hoạt trò chơi bản đầy đủ,chi phí 15.000 VND,15000 VND/tin nhắn,Tổng cộng 1 tin nhắn"
    };
    /**
     * Argument passed to SmsSender.send for each item; index 6, which startItem selects, passes 0.
     */
    private static int[] smsRequired = {1, 1, 1, 1, 1, 1, 0};
    private String title = "";
    private String description = "";
    private int itemIndex;
    private int requiredCount;
    private int sentCount;
    /**
     * Set once sentCount reaches requiredCount; it switches paint to the congratulation text and
     * makes the next accept press leave the loop.
     */
    private boolean done;
    /**
     * True only while SmsSender.send blocks and during the following 3-second pause, so paint
     * shows the waiting notice.
     */
    private boolean sending;

    public SmsPurchaseScreen(GameManager game) {
        super(game);
    }

    public void onShow() {
        super.onShow();
        // When the store had no record, saveFlag adds one holding the current rewardClaimed, so
        // later saves can overwrite record 1.
        if (SmsPurchaseScreen.hasSavedFlag()) {
            SmsPurchaseScreen.saveFlag();
        }
    }

    public void onHide() {
        super.onHide();
        // Clears key history after the base teardown, so the press that closed this screen is not
        // seen by the next one.
        resetState();
    }

    public void runLoop() {
        boolean running = true;

        while (running) {
            nextFrameDelta();
            game.endFrame();
            // Key 1 is accept and key 2 is back, matching the left and right labels that paint
            // draws.
            if (GameManager.wasPressed(1)) {
                if (done) {
                    running = false;
                } else {
                    // The frame is painted and presented before the blocking send, so the waiting
                    // notice is visible while it runs.
                    sending = true;
                    graphics.setFont(TextRenderer.font);
                    paint(graphics);
                    GameDisplay.instance.presentFrame();
                    boolean ok = SmsSender.send(SmsPurchaseScreen.smsRequired[itemIndex]);
                    if (ok) {
                        paint(graphics);
                        GameDisplay.instance.presentFrame();
                        try {
                            // Keeps the waiting notice up for 3 seconds after a success; an
                            // interrupt only ends the pause early.
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                        }
                        sending = false;
                        sentCount++;
                        // With requiredCount 1, the first success sets done (sentCount goes from 0
                        // to 1, and 1 >= 1).
                        if (sentCount >= requiredCount) {
                            done = true;
                        }
                        paint(graphics);
                        GameDisplay.instance.presentFrame();
                        GameScene.getInstance().runScreen(this, "Gửi Thành công!");
                        // Checked again so the item 6 reward is applied only after runScreen
                        // returns from showing the success message.
                        if (sentCount >= requiredCount) {
                            done = true;
                            switch (itemIndex) {
                                case 6:
                                    rewardClaimed = true;
                                    saveFlag();
                                    break;
                            }
                        }
                    } else {
                        sending = false;
                        paint(graphics);
                        GameDisplay.instance.presentFrame();
                        // sentCount is left unchanged on failure, so a later accept press sends
                        // again.
                        GameScene.getInstance().runScreen(this, "Gửi Thất bại!");
                    }
                }
            } else if (GameManager.wasPressed(2)) {
                running = false;
            }
            // clearLastFrame after presenting stops a single press from being handled in two
            // iterations.
            paint(graphics);
            flushFrame();
            GameManager.clearLastFrame();
        }
    }

    /**
     * Draws the title, then the waiting notice while sending, the description before any success,
     * or the congratulation once done. If sentCount is above zero and the screen is not yet done,
     * only the title is shown.
     */
    public void paint(Graphics g) {
        g.setFont(TextRenderer.font);
        g.setColor(0x000000);
        g.setClip(0, 0, 176, 220);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        GameManager.drawWrappedText(g, title, 20, 20, 136, TextRenderer.fontHeight, 1, true);
        if (sending) {
            GameManager.drawWrappedText(g, "Đang gửi... Xin đừng thoát khỏi trò chơi trong khi đang gửi.",
                    20, 20 + TextRenderer.fontHeight, 136, TextRenderer.fontHeight, 0, true);
        } else if (!done) {
            if (sentCount == 0) {
                GameManager.drawWrappedText(g, description,
                        20, 20 + TextRenderer.fontHeight, 136, TextRenderer.fontHeight, 0, true);
            }
        } else {
            GameManager.drawWrappedText(g, new StringBuffer().append("Chúc mừng bạn! Đã nhận thành công【")
                    .append(title).append("】！").toString(),
                    20, 20 + TextRenderer.fontHeight, 136, TextRenderer.fontHeight, 0, true);
        }
        // In MIDP, anchor 36 is BOTTOM|LEFT (32+4) and 40 is BOTTOM|RIGHT (32+8), which puts the
        // labels in the bottom corners.
        TextRenderer.drawOutlinedString(g, "Chấp nhận", 0, 0xFFFFFF,
                1, 219,
                36);
        TextRenderer.drawOutlinedString(g, "Quay lại", 0, 0xFFFFFF,
                175, 219,
                40);
    }

    public void startItem(int index) {
        // Sets up the item 6 fields and runs the loop in place; onShow and onHide run only if the
        // caller invokes them.
        itemIndex = 6;
        title = itemNames[itemIndex];
        description = itemDescriptions[itemIndex];
        sentCount = 0;
        requiredCount = 1;
        done = false;
        runLoop();
    }

    /** Loads the stored flag; returns true when no record exists yet. */
    private static boolean hasSavedFlag() {
        // Stays false if the store throws, so a failed read behaves as if a record exists.
        boolean empty = false;
        try {
            RecordStore rs = RecordStore.openRecordStore("HDSMS", true);
            if (rs.getNumRecords() != 0) {
                // Record IDs start at 1, and only the first boolean of that record is read.
                byte[] data = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                rewardClaimed = dis.readBoolean();
                dis.close();
                bais.close();
            } else {
                empty = true;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return empty;
    }

    private static void saveFlag() {
        try {
            RecordStore rs = RecordStore.openRecordStore("HDSMS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(rewardClaimed);
            byte[] data = baos.toByteArray();
            // The first save adds the record, which becomes ID 1 in a new store; later saves
            // overwrite ID 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
            dos.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
