/*
 * Actor that paints its current sheet frame at the given screen point and, when a label is set,
 * draws the label as outlined text above it. It has no span and ignores input.
 */
package app.entity;

import app.slots.SlotEntry;
import game.fight.TextRenderer;

import javax.microedition.lcdui.Graphics;

public class LabeledActor extends Actor {

    private int padding;

    public LabeledActor(byte kind, boolean enabled, short x, short y, short z, short width, short height, short depth) {
        super(kind, enabled, x, y, z, width, height, depth);
        this.padding = 0;
    }

    public void paint(Graphics g, int x, int y) {
        int anchor;
        // Kind 3 paints with anchor 2, kind 2 with anchor 1, and every other kind with 0.
        if (this.kind == 3) {
            anchor = 2;
        } else {
            anchor = this.kind == 2 ? 1 : 0;
        }
        if (this.enabled) {
            this.map.getFrame(this.sequence, this.frame).paint(g, x, y, (byte) anchor);
            if (this.label != null) {
                // The text is centered on x, and its top sits 10 pixels above y minus the actor's
                // height.
                TextRenderer.drawOutlinedString(g, this.label, 16777215, 0, x, y - this.height - 10, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }

    public final short getSpan() {
        return (short) 0;
    }

    public void dispose() {
        super.dispose();
    }

    public final void handleInput(SlotEntry entry) {

    }

    public final void setLabel(String label) {
        this.label = label;
    }
    
}
