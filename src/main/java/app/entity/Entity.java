/*
 * Shared state for everything placed in a SpriteLayer: a kind code, enabled, hidden, solid,
 * removable and triggered flags, a centered position with a z value, a box size, the owning layer
 * and a draw priority. SpriteLayer sets the layer through addActor and removeActor, drops
 * removable entities in tick, and orders its draw list by priority. Subclasses supply overlap
 * tests, painting, per-tick updates, input handling and disposal.
 */
package app.entity;

import app.slots.SlotEntry;
import app.view.SpriteLayer;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {

    protected byte kind;
    protected boolean enabled;
    /**
     * Package-private so that Actor.update can skip animation while the entity is hidden.
     */
    boolean hidden;
    protected boolean solid;
    private boolean removable;
    protected boolean triggered;

    protected short posX;
    protected short posY;
    protected short posZ;
    private short width;
    protected short height;
    protected short depth;

    private SpriteLayer layer;
    private byte priority;

    public boolean locked;

    /**
     * Every entity starts enabled, with no layer and priority 0. The second argument only sets
     * solid.
     */
    public Entity(byte kind, boolean solid, short x, short y, short z, short width, short height, short depth) {
        this.priority = 0;
        this.locked = false;
        this.kind = kind;
        this.enabled = true;
        this.layer = null;
        this.solid = solid;
        this.setPosition(x, y, z);
        this.setSize(width, height, depth);
    }

    public final void setLayer(SpriteLayer layer) {
        this.layer = layer;
    }

    public final void setKind(byte kind) {
        // Kinds 1 to 4 are kept. Anything else, such as 0 or 5, becomes 0.
        if (kind > 0 && kind <= 4) {
            this.kind = kind;
            return;
        }
        this.kind = 0;
    }

    /**
     * The argument means visible, so setHidden(true) clears the hidden flag.
     */
    public final void setHidden(boolean visible) {
        this.hidden = !visible;
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final void setSolid(boolean solid) {
        this.solid = solid;
    }

    public final void setEnabled(boolean visible) {
        this.enabled = visible;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setPosition(short x, short y, short z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    public final void setX(short x) {
        this.posX = x;
    }

    public final void setY(short y) {
        this.posY = y;
    }

    public final SpriteLayer getLayer() {
        return this.layer;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final boolean isSolid() {
        return this.solid;
    }

    public final boolean isTriggered() {
        return this.triggered;
    }

    public final short getX() {
        return this.posX;
    }

    public final short getY() {
        return this.posY;
    }

    public final short getZ() {
        return this.posZ;
    }

    /**
     * posX is the center of the box. With integer division, a width of 15 at x 100 gives a left
     * edge of 93.
     */
    public final short getLeft() {
        return (short) (this.posX - (this.width / 2));
    }

    public final short getTop() {
        return (short) (this.posY - (this.height / 2));
    }

    public final void setSize(short width, short height, short depth) {
        this.width = width;
        this.height = height;
        this.depth = depth;
    }

    public final short getWidth() {
        return this.width;
    }

    public final short getHeight() {
        return this.height;
    }

    public final short getDepth() {
        return this.depth;
    }

    public final void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public final boolean isRemovable() {
        return this.removable;
    }

    public final void setPriority(byte priority) {
        this.priority = priority;
    }

    public final byte getPriority() {
        return this.priority;
    }

    /**
     * SpriteLayer calls this with its camera position, its view size and its own type to decide
     * what to draw.
     */
    public abstract boolean overlaps(int left, int top, int width, int height, byte layer);

    public abstract void paint(Graphics g, int x, int y);

    public abstract void dispose();

    public abstract boolean update(int dt);

    public abstract void handleInput(SlotEntry entry);
    
}
