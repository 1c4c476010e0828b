/*
 * A text widget that reveals a story string a few characters per tick, then waits for the confirm
 * key. update grows the visible prefix until it covers the whole string, and only after that polls
 * for the key that sets expired. paint draws the background and that prefix wrapped inside the
 * widget. setTextWithLayout restarts the reveal.
 */
package game.fight;

import javax.microedition.lcdui.Graphics;

import main.GameManager;

/**
 * A story text on a plain background that fills in speed characters per tick; once it is fully
 * shown, confirm expires it. '^' breaks a line.
 */
public final class FullScreenText extends Widget implements Updatable {

    private String text = "";
    private int shown;
    private int speed = 1;
    private int textColor;
    private int backColor;
    private boolean expired;

    public FullScreenText(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.kind = 81;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public final void setSpeed(byte speed) {
        this.speed = speed;
    }

    public final void setTextWithLayout(String text) {
        // The caret is replaced before any characters are counted, so shown always indexes this
        // stored text.
        this.text = text.replace('^', '|');
        this.shown = 0;
        this.expired = false;
    }

    public final boolean isExpired() {
        return this.expired;
    }

    public final void update(int elapsedTime) {
        if (this.shown < this.text.length()) {
            // The cap keeps paint's substring in range: with length 10, shown 9 and speed 3, shown
            // becomes 10, not 12.
            this.shown = Math.min(this.text.length(), this.shown + this.speed);
        } else if (GameManager.wasPressed(262657)) {
            this.expired = true;
        }
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(this.backColor);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(this.textColor);
        // The text is clipped to the widget so wrapped lines cannot spill past its edges.
        g.setClip(this.x, this.y, this.width, this.height);
        // A 2-pixel inset on each side gives a wrap width of width minus 4.
        GameManager.drawWrappedText(g, this.text.substring(0, this.shown), this.x + 2, this.y + 2, this.width - 4,
                TextRenderer.fontHeight, 0, true);
        g.setClip(0, 0, 176, 220);
    }

    public final void clear() {
        super.clear();
        this.text = "";
    }
}
