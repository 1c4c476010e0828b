package main;

import javax.microedition.lcdui.Graphics;

import app.entity.LabeledActor;

/**
 * A pooled effect sprite that belongs to a unit: a jump or landing effect, a damage digit or a
 * damage popup. start shows it at its owner; stop and reset hand it back to the pool, and the
 * layer drops it on its next tick. A one-shot effect (persistent false) stops by itself when its
 * sequence ends.
 */
public class Actor extends LabeledActor {

    Unit owner;
    boolean active;
    boolean needsReset;
    byte state;
    int offsetY;
    private boolean persistent;

    public Actor(Unit owner, boolean solid, boolean persistent) {
        super((byte) 0, solid, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
        this.owner = owner;
        this.persistent = persistent;
    }

    /**
     * Shows the effect at its owner, facing the same way, and plays the sequence once.
     */
    public final void start(int sequence) {
        setPosition(this.owner.getX(), this.owner.getY(), this.owner.getZ());
        setKind(this.owner.getKind());
        playSequence(sequence, false);
        // start and stop set the hidden, enabled and removable flags to opposite values.
        setHidden(true);
        setEnabled(true);
        this.active = true;
        // Not removable while in use, so the layer keeps it until stop or reset.
        setRemovable(false);
        // It is only added when it is not already in the owner's layer, so starting it again does
        // not add it twice.
        if (getLayer() != this.owner.getLayer()) {
            this.owner.getLayer().addActor(this);
        }
    }

    public final void stop() {
        this.active = false;
        setHidden(false);
        setEnabled(false);
        setRemovable(true);
    }

    /**
     * Moves the effect back to its owner and frees it; a caller that keeps using it sets active
     * again.
     */
    public final void reset() {
        // Unlike stop, reset leaves the hidden and enabled flags as they are.
        this.needsReset = false;
        this.active = false;
        setRemovable(true);
        setPosition(this.owner.getX(), this.owner.getY(), this.owner.getZ());
    }

    public final byte getState() {
        return this.state;
    }

    public boolean update(int dt) {
        boolean advanced = super.update(dt);
        // A persistent effect holds its last frame until its owner stops it.
        if (this.active && !this.persistent && isSequenceEnded()) {
            stop();
        }
        return advanced;
    }

    public void paint(Graphics g, int x, int y) {
        // offsetY moves only the drawing, not the position used by hit tests.
        super.paint(g, x, y + this.offsetY);
    }
}
