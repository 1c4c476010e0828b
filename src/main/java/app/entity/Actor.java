/*
 * Base for animated, moving actors: it steps through the frames of the current sequence in a
 * SpriteSheet, holds movement state that other code reads (speed, step, facing, airborne), and
 * tests its current frame's hit box against the entities drawn on its collision layer. setMap must
 * be called before playSequence, update, isSequenceEnded or resolveCollisions, since each of them
 * reads the sheet. setCollisionLayer must be called before resolveCollisions. update advances
 * frame and frameTime, and isSequenceEnded reads them to tell when a non-looping sequence has
 * finished. Subclasses supply painting, getSpan and input handling, and override onCollide to
 * react to hits.
 */
package app.entity;

import app.graphics.SpriteSheet;
import app.view.SpriteLayer;
import main.Chaser;
import main.Collision;

public abstract class Actor extends Entity {

    
    public boolean movingX;
    public short speedX;
    public short walkSpeed;
    public boolean airborne;
    public short step;
    public boolean stepping;
    public byte facing;
    private byte animState;
    protected short typeId;

    protected SpriteSheet map;
    protected int sequence;
    protected int frame;
    /**
     * Time left on the current frame, in the same unit as update's dt. It can go negative, and the
     * overshoot carries into the next frame.
     */
    protected int frameTime;
    /**
     * Set once the current frame's duration has been added to frameTime. It is cleared on each
     * frame change, so the next update loads the new frame's time.
     */
    private boolean frameStarted;
    private boolean looping;

    protected SpriteLayer collisionLayer;

    protected String label;
    protected String name;

    protected byte spriteId;
    protected byte spriteLevel;

    public Actor(byte kind, boolean enabled, short x, short y, short z, short width, short height, short depth) {
        super(kind, enabled, x, y, z, width, height, depth);
        // Actors start airborne and free to move horizontally, with no speed and animState 0.
        this.animState = 0;
        this.movingX = true;
        this.speedX = 0;
        this.walkSpeed = 0;
        this.airborne = true;
        this.step = 0;
        this.stepping = false;
        this.looping = false;
    }

    public final void setSprite(byte spriteId, byte spriteLevel) {
        this.spriteId = spriteId;
        this.spriteLevel = spriteLevel;
    }

    public final void setMap(SpriteSheet map) {
        this.map = map;
    }

    /**
     * An index outside the sheet's sequence count is ignored and the current sequence keeps
     * playing. Otherwise playback restarts at frame 0, and that frame's time is loaded on the next
     * update.
     */
    public final void playSequence(int index, boolean looping) {
        if (index >= 0 && index < this.map.getSequenceCount()) {
            this.sequence = index;
            this.frame = 0;
            this.frameTime = 0;
            this.looping = looping;
            this.frameStarted = false;
        }
    }

    public final void setCollisionLayer(SpriteLayer layer) {
        this.collisionLayer = layer;
    }

    public final SpriteLayer getCollisionLayer() {
        return this.collisionLayer;
    }

    public final short[][][] getCells() {
        return this.map.getCellData();
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final void setAnimState(byte animState) {
        this.animState = animState;
    }

    public final byte getAnimState() {
        return this.animState;
    }

    public final boolean isSequenceEnded() {
        // Only a non-looping sequence can be in this state between updates, because update wraps a
        // looping one back to frame 0 as soon as its last frame's time runs out.
        if (this.frame >= this.map.getFrameCount(this.sequence) - 1 && this.frameTime <= 0 && this.frameStarted) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only on the call that moves to another frame. Example: frame 0 lasts 100 and dt
     * is 40. frameTime goes 60, then 20, then -20, and the third call moves to frame 1. The next
     * call then adds frame 1's time to the leftover -20. A hidden actor neither animates nor
     * reports a change.
     */
    public boolean update(int dt) {
        if (!this.hidden) {
            if (!this.frameStarted) {
                this.frameStarted = true;
                this.frameTime += this.map.getFrameTimes()[this.sequence][this.frame];
            }
            this.frameTime -= dt;
            // A non-looping sequence stays on its last frame and returns false, however far
            // frameTime falls.
            if (this.frameTime > 0 || (!this.looping && this.frame >= this.map.getFrameCount(this.sequence) - 1)) {
                return false;
            }
            // The modulo wraps the last frame back to 0, which only a looping sequence reaches.
            this.frame = (this.frame + 1) % this.map.getFrameCount(this.sequence);
            this.frameStarted = false;
            return true;
        }
        return false;
    }

    /**
     * A disabled actor never overlaps. For layer 1 this actor's centered box is compared with the
     * four given values, which are passed on in the order received. Every other layer reports no
     * overlap.
     */
    public boolean overlaps(int left, int top, int right, int bottom, byte layer) {
        if (!this.enabled) {
            return false;
        }
        if (layer == 1) {
            return Collision.overlaps(
                this.getLeft(),   // Left boundary
                this.getTop(),    // Top boundary
                this.getWidth(),  // Width
                this.getHeight(), // Height
                (left), // x position
                top,
                right, // Width
                bottom    // Height
            );
        } else if (layer == 2) {
            return false;
        }
        return false;
    }

    /**
     * Only drops the sheet reference. The actor needs a new sheet through setMap before it is
     * updated or painted again.
     */
    public void dispose() {
        if (this.map != null) {
            this.map = null;
        }
    }

    /**
     * Tests the current frame's box against each entity in the collision layer's draw list, which
     * holds only what that layer's last paint found in view. onCollide is called with the box's
     * index for every overlapping entity.
     */
    public final void resolveCollisions() {
        short[][] boxes;
        short left;
        short top;
        short width;
        short height;
        Entity[] actors;

        // Get collision boxes for the current frame
        boxes = this.map.getFrame(this.sequence, this.frame).getBoxes();

        if (boxes != null && boxes.length > 0) {
            for (int i = 0; i < boxes.length; i++) {
                // Only the final box in the array is tested; earlier boxes are skipped.
                if (i >= boxes.length - 1) {
                    // Calculate collision box position based on direction and type
                    left = !(this instanceof Chaser)
                        ? (this.kind == 3
                            ? (short)(super.getX() - boxes[i][0] - boxes[i][2])
                            : (short)(boxes[i][0] + super.getX()))
                        : (this.kind == 4
                            ? (short)(super.getX() - boxes[i][0] - boxes[i][2])
                            : (short)(boxes[i][0] + super.getX()));
                    
                    // The box's top is posY plus its y offset; the overlap test below shifts it
                    // down by a further half of the actor's height.
                    top = (short)(super.getY() + boxes[i][1]);
                    width = boxes[i][2];
                    height = boxes[i][3];

                    // Throws if the actor was never given collisionLayer through setCollisionLayer.
                    actors = this.collisionLayer.getDrawList();

                    for (int j = 0; j < actors.length; j++) {
                        // The draw list ends at the first null, so later entries are not checked.
                        if (actors[j] == null) {
                            break;
                        }

                        // Skips the actor itself so it never collides with its own box.
                        if (!actors[j].equals(this)) {
                            if (Collision.overlaps(
                                actors[j].getLeft(),
                                actors[j].getTop(),
                                actors[j].getWidth(),
                                actors[j].getHeight(),
                                left,
                                (short)(top + this.getHeight() / 2),
                                width,
                                height)
                            ) {
                                this.onCollide(actors[j], i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty hook. hitIndex is the position of the tested box in the frame's box array.
     */
    public void onCollide(Entity actor, int hitIndex) {
    }

    /**
     * The direction doubles as the sequence index and always loops. A direction with no matching
     * sequence still updates facing but leaves the animation as it is.
     */
    public void setFacing(byte dir) {
        this.facing = dir;
        this.playSequence(dir, true);
    }

    public byte getFacing() {
        return this.facing;
    }

    /**
     * While not movingX, this clears the speed and anim state as a side effect and returns 0; kind
     * 3 returns the speed negated.
     */
    public final short getSpeedX() {
        if (this.movingX) {
            return this.getKind() == 3 ? (short) -this.speedX : this.speedX;
        }
        this.animState = 0;
        return this.speedX = 0;
    }

    public final short getStep() {
        if (this.stepping) {
            if (!this.airborne) {
                this.step = 0;
            }

            // Each call adds 2 while stepping; when not airborne the step first resets to 0, so it
            // returns 2.
            this.step = (short) (this.step + 2);
        }
        return this.step;
    }

    public abstract short getSpan();

    public short getTypeId() {
        return this.typeId;
    }

    public final int getSpriteId() {
        return this.spriteId;
    }
   
}
