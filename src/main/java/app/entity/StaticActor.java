/*
 * Non-animated entity whose overlap test and painting both go through a private Button, offset by
 * the entity's position. It reports no change on update, ignores input, and has a triggered flag
 * that starts false and is set through markTriggered.
 */
package app.entity;

import app.graphics.Button;
import app.slots.SlotEntry;
import main.Collision;

import javax.microedition.lcdui.Graphics;

public class StaticActor extends Entity {

    // Nothing gives a StaticActor an image, so its Button has none: it draws nothing and its
    // bounds are its anchor point.
    private final Button button = new Button();
    
    public StaticActor(byte kind, boolean solid, short x, short y, short z, short width, short height, short depth) {
        super(kind, solid, x, y, z, width, height, depth);
        this.solid = solid;
        this.triggered = false;
    }

    public final void markTriggered(boolean triggered) {
        this.triggered = true;
    }

    /**
     * Returns false because a static entity never changes per tick.
     */
    public boolean update(int dt) {
        return false;
    }

    /**
     * A disabled entity never overlaps. For layer 1 the Button's bounds are moved to posX and to
     * posY minus posZ, so a larger z moves the box up. Other layers report no overlap.
     */
    public final boolean overlaps(int left, int top, int width, int height, byte layer) {
        if (!this.enabled) {
            return false;
        }
        if (layer == 1) { //Left, Top, Width, Height
            return Collision.overlaps(
                this.posX + this.button.getLeft(),
                (this.posY - this.posZ) + this.button.getTop(),
                this.button.getRight() - this.button.getLeft(),
                this.button.getBottom() - this.button.getTop(), 
                left,
                top,
                width,
                height
            );
        } else if (layer == 2) {
            return false;
        }
        return false;
    }

    public void paint(Graphics g, int x, int y) {
        int anchor;
        // Same anchor choice as LabeledActor: kind 3 uses 2, kind 2 uses 1, and others use 0.
        if (this.kind == 3) {
            anchor = 2;
        } else {
            anchor = this.kind == 2 ? 1 : 0;
        }
        if (this.enabled) {
            this.button.paint(g, x, y, (byte) anchor);
        }
    }

    public void dispose() {
    }

    public final void handleInput(SlotEntry entry) {
    }
    
}
