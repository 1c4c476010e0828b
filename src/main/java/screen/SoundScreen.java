/*
 * Asks whether to turn sound on, with the left key meaning yes and the right key meaning no.
 * onShow loads the music tracks and sets the volume before the loop starts. The loop redraws the
 * prompt every frame until either key is pressed. A yes press halts playback, enables music and
 * starts track 0, while a no press leaves MusicPlayer.enabled unchanged.
 */
package screen;

import game.fight.TextRenderer;

import javax.microedition.lcdui.Graphics;

import main.GameManager;

/**
 * Sound / music toggle.
 * "Bật âm thanh chứ" → Có → music ON, Không → music OFF.
 */
public final class SoundScreen extends BaseScreen {

    public SoundScreen(GameManager game) {
        super(game);
    }

    @Override
    public void onShow() {
        super.onShow();
        audio.MusicPlayer.loadTracks();
        audio.MusicPlayer.setFullVolume(100);
    }
    @Override
    public void onHide() {
        super.onHide();
        resetState();
    }

    @Override
    public void runLoop() {
        boolean running = true;

        while (running) {
            nextFrameDelta();
            game.endFrame();
            if (GameManager.wasPressed(1)) {
                // Có → music ON
                audio.MusicPlayer.halt();
                audio.MusicPlayer.enabled = true;
                audio.MusicPlayer.play(0, true);
                running = false;
            } else if (GameManager.wasPressed(2)) {
                // Không → leave music off
                running = false;
            }
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 176, 220);
            // Places the prompt 30 px above the centre of the 220-high screen; with fontHeight 16,
            // y = 110 - 8 - 30 = 72.
            TextRenderer.drawOutlinedString(graphics, "Bật âm thanh chứ",
                    0, 0xFFFFFF, 88, 110 - TextRenderer.fontHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
            TextRenderer.drawOutlinedString(graphics, "Có", 0, 0xFFFFFF,
                    1, 219, Graphics.BOTTOM | Graphics.LEFT);
            TextRenderer.drawOutlinedString(graphics, "Không", 0, 0xFFFFFF,
                    175, 219, Graphics.BOTTOM | Graphics.RIGHT);
            // The frame drawn after the deciding press is still presented once before the loop
            // exits.
            flushFrame();
        }
    }
}
