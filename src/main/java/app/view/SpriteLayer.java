/*
 * Holds a layer's entities and, on each paint, rebuilds a draw list of those overlapping the view,
 * sorted by ascending priority, before painting them at screen positions. tick updates every
 * entity and removes the ones marked removable. Actor.resolveCollisions reads the draw list, so
 * collisions only see what the last paint found in view. release must come last.
 */
package app.view;

import app.util.ComponentList;
import app.entity.Entity;

import javax.microedition.lcdui.Graphics;

public final class SpriteLayer extends Layer {

    private ComponentList actors;
    private ComponentList drawList;

    /**
     * The type argument is ignored. Every sprite layer is type 1, the only type that paint and the
     * overlap tests act on.
     */
    public SpriteLayer(byte type) {
        super((byte) 1);
        this.actors = new ComponentList(128, 25);
        this.drawList = new ComponentList(32, 50);
    }

    /**
     * Null is still handed to the list, but only a real entity gets its layer set.
     */
    public final void addActor(Entity actor) {
        this.actors.add(actor);
        if (actor != null) {
            actor.setLayer(this);
        }
    }

    public final void removeActor(Entity actor) {
        this.actors.remove(actor);
        if (actor != null) {
            actor.setLayer(null);
        }
    }

    public final Entity[] getActors() {
        Entity[] entities = new Entity[this.actors.size()];
        return (Entity[]) this.actors.toArray(entities);
    }

    public final Entity[] getDrawList() {
        Entity[] entities = new Entity[this.drawList.size()];
        return (Entity[]) this.drawList.toArray(entities);
    }

    public final void paint(Graphics g, int ofsX, int ofsY, int camX, int camY, int vpW, int vpH) {
        int i, j, k;
        Entity sprite;
        
        if (this.type == 1) {
            for (i = 0; i < this.drawList.size(); i++) {
                // Drops entries that have left the view or are marked removable.
                if (!((Entity) this.drawList.get(i)).overlaps(camX, camY, vpW, vpH, this.type) || ((Entity) this.drawList.get(i)).isRemovable()) {
                    if (i >= 0 && i < this.drawList.size()) {
                        this.drawList.removeAt(i);
                    }
                }
            }
            
            // Bubble sort by ascending priority, so lower priorities are painted first and end up
            // underneath.
            for (i = this.drawList.size() - 1; i > 0; i--) {
                for (j = 0; j < i; j++) {
                    if (((Entity) this.drawList.get(j)).getPriority() > ((Entity) this.drawList.get(j + 1)).getPriority()) {
                        this.drawList.set(j + 1, this.drawList.set(j, this.drawList.get(j + 1)));
                    }
                }
            }
            
            for (i = 0; i < this.actors.size(); i++) {
                if (((Entity) this.actors.get(i)).overlaps(camX, camY, vpW, vpH, this.type)) {
                    sprite = (Entity) this.actors.get(i);
                    if (this.type == 1 && !this.drawList.contains(sprite)) {
                        // A newly visible entity goes before the first entry with a higher
                        // priority, so it lands after any entries of equal priority. Example:
                        // priorities 0, 2, 5 and a new 2 gives an insert at index 2. An empty
                        // list, or no higher entry, leaves k equal to the size, and the entity is
                        // appended.
                        for (k = 0; k < this.drawList.size(); k++) {
                            if (sprite.getPriority() < ((Entity) this.drawList.get(k)).getPriority()) {
                                this.drawList.insert(k, sprite);
                                break;
                            }
                        }
                        if (k == this.drawList.size()) {
                            this.drawList.add(sprite);
                        }
                    }
                }
            }
            
            // Screen position is world position minus camera plus the layer offset.
            for (i = 0; i < this.drawList.size(); i++) {
                ((Entity) this.drawList.get(i)).paint(
                    g, 
                    (((Entity) this.drawList.get(i)).getX() - camX) + ofsX,
                    (((Entity) this.drawList.get(i)).getY() - camY) + ofsY
                );
            }
        }
    }

    public final void tick(int dt) {
        Entity child;
        for (int i = 0; i < this.actors.size(); i++) {
            child = (Entity) this.actors.get(i);
            // After a removal the index steps back, so the entity that slid into slot i is not
            // skipped.
            if (child.isRemovable()) {
                removeActor(child);
                i--;
            } else {
                child.update(dt);
            }
            
            // Stops if release ran during an update and cleared the list.
            if(this.actors == null) {
                break;
            }
        }
    }

    /**
     * Disposes every actor and drops both lists; the layer cannot be painted or ticked afterwards.
     */
    public final void release() {
        for (int i = 0; i < this.actors.size(); i++) {
            Entity child = (Entity) this.actors.get(i);
            child.dispose();
        }
        this.actors.clear();
        this.actors = null;
        this.drawList.clear();
        this.drawList = null;
    }
}
