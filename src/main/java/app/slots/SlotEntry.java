/*
 * Holds a short id and an Entity state, neither of which can change; the layer passed to the
 * constructor is not kept.
 */
package app.slots;

import app.entity.Entity;
import app.view.Layer;

public final class SlotEntry {

    private short id;

    private Entity state;

    public SlotEntry(short id, Layer layer, Entity state) {
        this.id = id;
        this.state = state;
    }

    public final short getId() {
        return id;
    }

    public final Entity getState() {
        return state;
    }
}
