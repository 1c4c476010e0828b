/*
 * Shows two logos in turn on a white 176x220 screen, each until at least 3000 units of frame delta
 * have built up, then returns. onShow loads both images and sets stage to 0, and onHide drops
 * them. Stage 0 draws Logo_0.png and stage 1 draws logo.png, each centred at (88,110).
 */
package screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameManager;

/**
 * Boot-time splash.
 * Stage 0: draws Logo_0.png for 3s.
 * Stage 1: draws logo.png for 3s, then exits.
 */
public final class SplashScreen extends BaseScreen {

    private int stage = 0;
    /**
     * Sums the nextFrameDelta values within the current stage; it returns to 0 at the end of each
     * stage.
     */
    private int elapsed = 0;
    private Image logo;
    private Image logoFrame;

    public SplashScreen(GameManager game) {
        super(game);
    }

    @Override
    public void onShow() {
        super.onShow();
        // A load failure is swallowed, so the field keeps its previous value and may be null.
        try {
            logo = Image.createImage("/logo/logo.png");
            logoFrame = Image.createImage("/logo/Logo_0.png");
        } catch (Exception e) {
        }
        stage = 0;
    }

    @Override
    public void onHide() {
        super.onHide();
        logo = null;
        logoFrame = null;
    }

    @Override
    public void runLoop() {
        boolean running = true;
        while (running) {
            int dt = nextFrameDelta();

            if (stage == 0) {
                // For example, 60 frames of 50 reach 3000, which switches to stage 1; any
                // overshoot beyond 3000 is discarded.
                elapsed += dt;
                if (elapsed >= 3000) {
                    elapsed = 0;
                    stage = 1;
                }
            } else {
                elapsed += dt;
                if (elapsed >= 3000) {
                    elapsed = 0;
                    running = false;
                }
            }

            // When graphics is null, drawing is skipped but timing and flushFrame still run.
            if (graphics != null) {
                if (stage == 0) {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 0, 176, 220);
                    graphics.drawImage(logoFrame, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 0, 176, 220);
                    graphics.drawImage(logo, 88, 110, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            flushFrame();
        }
    }
}
