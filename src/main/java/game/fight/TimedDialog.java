/*
 * Shows a message one character at a time inside a frame sized for the whole text. Callers set the
 * text, tick it through update until isFullyShown, and paint it each frame.
 */
package game.fight;

import javax.microedition.lcdui.Graphics;

import main.GameManager;

/**
 * A framed message box whose text fills in one character every CHAR_TIME ms after setText or
 * resetTimer; '^' breaks a line. The box grows downwards when the text needs more lines.
 */
public final class TimedDialog extends Widget implements Updatable {

    private static final int CHAR_TIME = 25;
    private String text = "";
    private int elapsed;

    public TimedDialog(int x, int y, int width, int height) {
        super(x, y, width, height);
        // 80 is 64 or more, so the dialog is ticked as an Updatable.
        this.kind = 80;
    }

    public final void setText(String text) {
        // Each '^' is stored as '|', the form that both drawWrappedText calls receive.
        this.text = text.replace('^', '|');
        this.elapsed = 0;
    }

    public final void resetTimer() {
        this.elapsed = 0;
    }

    public final boolean isFullyShown() {
        // At 25 ms a character, a 10-character text is complete once elapsed reaches 250.
        return this.elapsed / CHAR_TIME >= this.text.length();
    }

    public final void update(int elapsedTime) {
        if (!isFullyShown()) {
            this.elapsed += elapsedTime;
        }
    }

    public final void paint(Graphics g) {
        // The empty clip makes this first pass draw nothing; only the bottom y it returns is kept,
        // to size the box for the whole text.
        g.setClip(0, 0, 0, 0);
        int bottom = GameManager.drawWrappedText(g, this.text, this.x + 4, this.y + 6, this.width - 8,
                TextRenderer.fontHeight, 1, true);
        // For y 100, height 40 and a bottom of 150, the box grows to 150 - 100 + 6 = 56.
        int boxHeight = Math.max(this.height, bottom - this.y + 6);
        UiDrawer.drawFramedBox(g, this.x, this.y, this.width, boxHeight, (byte) 0);
        g.setClip(this.x, this.y, this.width, boxHeight);
        g.setColor(0xFFFFFF);
        GameManager.drawWrappedText(g, this.text.substring(0, Math.min(this.text.length(), this.elapsed / CHAR_TIME)),
                this.x + 4, this.y + 6, this.width - 8, TextRenderer.fontHeight, 1, true);
        g.setClip(0, 0, 176, 220);
    }

    public final void clear() {
        super.clear();
        this.text = "";
    }
}
