/*
 * Models an abstract combat unit on top of Actor: stats with clamped setters, three timed effect
 * slots, and a state machine keyed on the facing byte. Each update runs Actor's update, ticks the
 * effect slots while the scene is running, and moves the unit by speed, step and pending offsets,
 * or by the current frame's cell offsets, clamping against the collision layer's actors through
 * Collision. It then advances the facing state in updateState and finally calls onTick. The
 * twenty-argument constructor passes zero position and size to Actor, so setup supplies kind,
 * position, size and the sprite. Base and saved stat snapshots let restoreBase, resetAttack,
 * restoreAttack and resetWalkSpeed undo temporary changes.
 */
package main;

import app.entity.Actor;
import app.entity.Entity;
import app.menu.GameScene;
import app.slots.SlotEntry;
import app.graphics.SpriteSheet;
import javax.microedition.lcdui.Graphics;

public abstract class Unit extends Actor
{
    short pendingX = 0, pendingY = 0; // pending movement offsets, consumed on the next update
    /**
     * Cleared whenever updateState finds the unit on the ground, and whenever tickMovement lands
     * it.
     */
    int jumpCount = 0;

    static short UNIT_SPEED = 12;
    /**
     * blinkTimer toggles visible every 100 ticks in state 10 or under a kind 2 primary effect;
     * invulnTimer counts only in state 10 and moves the unit to state 11 once it passes 1000.
     */
    int blinkTimer = 0, invulnTimer = 0;
    boolean visible = true;
    protected byte team;
    /**
     * Indexed by facing state: entry 0 is the sequence to play, and entry 1 equal to 1 makes
     * setFacing record the state in resumeState; a null row falls back to sequence 0.
     */
    public byte[][] animTable;
    protected short rank;
    private long experience;
    /**
     * Handed to the shared sprite in setup before that sprite becomes this unit's map.
     */
    public short[][][] hitBoxes;
    /**
     * State that state 5 returns to when its sequence ends; setFacing sets it to a resumable state
     * or 0, and markResume sets it to 7.
     */
    private byte resumeState;
    public byte level;
    /**
     * =====================
     * COMBAT / CONTROL
     * =====================
     */
    public int hitCount = 0;
    /**
     * Grown by addCombo and zeroed when it reaches 800 or when an attack state from 13 to 17
     * finishes.
     */
    public int comboCounter = 0;
    public Collision overlay;
    /**
     * addEffect picks the slot by effect kind: kinds 0 and 1 go to effectSecondary, 2 to
     * effectPrimary, and 3 to 100 to effectTertiary; update drops a slot once its tick returns
     * true.
     */
    private Collision effectPrimary, effectSecondary, effectTertiary;


    /**
     * =====================
     * STATS
     * =====================
     */
    private long maxHealth, health;
    /**
     * setArmor caps armor at maxArmor but sets no lower bound.
     */
    private short maxArmor, armor;

    /**
     * The setters below floor each of these at 1.
     */
    private short attack, defense;
    private short critDamage, luck;
    protected byte weightClass;

    private long baseMaxHealth; // restored by restoreBase()
    /**
     * Reset point written by saveBase; it is kept apart from baseAttack, so undoing a boost does
     * not touch the base stat.
     */
    private short savedAttack;
    /**
     * Copied from the data constructor; restoreBase writes them back, routing attack, defense,
     * luck and crit damage through their floor-at-1 setters.
     */
    private short baseMaxArmor, baseAttack, baseDefense, baseCritDamage, baseLuck;
    /**
     * Reset point for resetWalkSpeed, written by saveBase.
     */
    private short savedWalkSpeed = 0;


    /**
     * Builds a placed, non-removable solid unit without stats; onReset runs before stepping is set
     * to true.
     */
    public Unit(byte kind, boolean enabled, short x, short y, short z, short width, short height, short depth) {
        super(kind, enabled, x, y, z, width, height, depth);

        this.setRemovable(false);
        this.solid = true;
        onReset();
        this.stepping = true;
    }

    /**
     * Starts health and armor at their maxima and copies every stat into its base field for
     * restoreBase. Values are stored unclamped here, so an attack of 0 stays 0 until a setter
     * runs.
     */
    public Unit(short typeId, String label, String name, long maxHealth, short maxArmor, short attack, short defense, short critDamage, short luck, byte weightClass, byte spriteId, byte spriteLevel, short walkSpeed, long experience, byte team, short rank, byte unused, short startW, short[] animRows, short[] animDefs) {
        super((byte) 0, true, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);

        this.typeId = typeId;
        this.label = label;

        this.name = name;
        this.maxHealth = maxHealth;
        this.maxArmor = maxArmor;
        this.health = maxHealth;
        this.armor = maxArmor;

        this.attack = attack;
        this.defense = defense;
        this.luck = luck;
        this.critDamage = critDamage;
        this.weightClass = weightClass;

        this.spriteId = spriteId;
        this.spriteLevel = spriteLevel;
        this.walkSpeed = walkSpeed;
        this.experience = experience;
        this.team = team;
        this.rank = rank;
        this.baseMaxHealth = this.maxHealth;
        this.baseMaxArmor = this.maxArmor;
        this.baseAttack = this.attack;
        this.baseDefense = this.defense;
        this.baseCritDamage = this.critDamage;
        this.baseLuck = this.luck;

    }

    /**
     * The order matters: hit boxes must be attached to the sprite before handleInput sees it, and
     * saveBase must run last so the snapshot holds the final attack and walkSpeed.
     */
    public void setup(byte kind, short x, short y, short width, short height) {
        this.kind = kind;
        this.setEnabled(true);
        this.setPosition(x, y, this.posZ);
        this.setSize(width, height, this.depth);
        this.setRemovable(false);
        this.solid = true;

        // Fetch the shared sprite for this unit's type and attach its hit boxes.
        SpriteSheet sprite = SpriteCache2.getCharacterSprite(this.spriteId, this.spriteLevel);
        sprite.setBoxes(this.hitBoxes);
        this.setMap(sprite);

        // Sequence 0 is also the fallback setFacing plays for a state with no animTable row.
        this.playSequence(0, true);
        this.onReset();
        this.stepping = true;
        saveBase();
    }

    /**
     * Subclass hook called by both the position constructor and setup.
     */
    public void onReset() {

    }

    public void setLevel(byte level) {
        this.level = level;
    }

    /**
     * Clamps into the range 0 to maxHealth; with maxHealth 500, setHealth(620) stores 500 and
     * setHealth(-30) stores 0.
     */
    public final void setHealth(long health) {
        if (health > this.maxHealth) {
            this.health = this.maxHealth;
        } else if (health < 0L) {
            this.health = 0L;
        } else {
            this.health = health;
        }
    }

    /**
     * Only the upper bound is enforced, so a negative value is stored as given.
     */
    public final void setArmor(short armor) {
        if (armor > this.maxArmor) {
            this.armor = this.maxArmor;
        } else {
            this.armor = armor;
        }
    }


    /**
     * Zero or below becomes 1, so setAttack(-5) stores 1; the defense, luck and crit setters below
     * follow the same rule.
     */
    public final void setAttack(short attack) {
        if (attack > 0) {
            this.attack = attack;
        } else {
            this.attack = 1;
        }
    }

    public final void setDefense(short defense) {
        if (defense > 0) {
            this.defense = defense;
        } else {
            this.defense = 1;
        }
    }

    public final void setLuck(short luck) {
        if (luck > 0) {
            this.luck = luck;
        } else {
            this.luck = 1;
        }
    }

    public final void setCritDamage(short critDamage) {
        if (critDamage > 0) {
            this.critDamage = critDamage;
        } else {
            this.critDamage = 1;
        }
    }

    /**
     * Unclamped; maxHealth changes only when restoreBase next copies this value.
     */
    public final void setBaseMaxHealth(long baseMaxHealth) {
        this.baseMaxHealth = baseMaxHealth;
    }

    /**
     * Like setBaseMaxHealth, this reaches maxArmor only through restoreBase.
     */
    public final void setBaseMaxArmor(short val) {
        this.baseMaxArmor = val;
    }

    /**
     * Base values get the same floor of 1 as the live setters.
     */
    public final void setBaseAttack(short val) {
        if (val > 0) {
            this.baseAttack = val;
        } else {
            this.baseAttack = 1;
        }
    }

    public final void setBaseDefense(short val) {
        if (val > 0) {
            this.baseDefense = val;
        } else {
            this.baseDefense = 1;
        }
    }

    public final void setBaseLuck(short val) {
        if (val > 0) {
            this.baseLuck = val;
        } else {
            this.baseLuck = 1;
        }
    }

    public final void setBaseCritDamage(short val) {
        if (val > 0) {
            this.baseCritDamage = val;
        } else {
            this.baseCritDamage = 1;
        }
    }

    /**
     * Max health and armor are copied back directly, while current health and armor are left
     * unchanged. The four combat stats go through their setters, then saveBase makes the restored
     * attack and current walk speed the new reset point.
     */
    public void restoreBase() {
        this.maxHealth = this.baseMaxHealth;
        this.maxArmor = this.baseMaxArmor;
        this.setAttack(this.baseAttack);
        this.setDefense(this.baseDefense);
        this.setLuck(this.baseLuck);
        this.setCritDamage(this.baseCritDamage);
        saveBase();
    }

    public final void setExperience(long experience) {
        this.experience = experience;
    }

    public final long getExperience() {
        return this.experience;
    }


    /**
     * Captures current attack and walkSpeed as the values that resetAttack, restoreAttack and
     * resetWalkSpeed return to; call it after the stats are final.
     */
    private void saveBase() {
        this.savedAttack = this.attack;
        this.savedWalkSpeed = this.walkSpeed;
    }

    /**
     * Uses integer maths: attack 45 with percent 20 adds 45*20/100 = 9, giving 54; small attacks
     * can round the gain to zero, and the result is neither floored nor capped.
     */
    public final void boostAttack(int percent) {
        this.attack += this.attack * percent / 100;
    }

    /**
     * Returns to the saveBase snapshot rather than to baseAttack; restoreAttack does the same.
     */
    public final void resetAttack() {
        this.attack = this.savedAttack;
    }

    /**
     * Narrowed to short; resetWalkSpeed returns it to the snapshot taken by saveBase.
     */
    public final void setWalkSpeed(int value) {
        this.walkSpeed = (short) value;
    }

    public final void resetWalkSpeed() {
        this.walkSpeed = this.savedWalkSpeed;
    }

    /**
     * Attack 45 with percent 20 becomes 45 - 9 = 36; percent 100 leaves 0, because setAttack's
     * floor is not applied here.
     */
    public final void reduceAttack(int percent) {
        this.attack -= this.attack * percent / 100;
    }

    public final void restoreAttack() {
        this.attack = this.savedAttack;
    }

    /**
     * Returns -1 for an empty slot; update's blink and canAct test this value against 2.
     */
    public final byte getPrimaryEffectType() {
        if (this.effectPrimary != null) {
            return effectPrimary.kind;
        }
        return -1;
    }

    /**
     * update halves horizontal speed while this returns 4.
     */
    public final byte getTertiaryEffectType() {
        if (this.effectTertiary != null) {
            return effectTertiary.kind;
        }
        return -1;
    }

    /**
     * Stops each effect but leaves the slot references set, whereas resetTimers also nulls them.
     */
    public final void clearEffects() {
        if (this.effectPrimary != null) {
            this.effectPrimary.stop();
        }
        if (this.effectSecondary != null) {
            this.effectSecondary.stop();
        }
        if (this.effectTertiary != null) {
            this.effectTertiary.stop();
        }
    }

    /**
     * Sets the owner on the incoming effect, then stops any effect in the chosen slot and stores
     * and starts a new Collision built from the incoming one. Kinds outside 0 to 100 leave every
     * slot unchanged; for example, kind 4 replaces effectTertiary, and update then halves
     * horizontal movement.
     */
    public final void addEffect(Collision effect) {
        final byte kind = effect.kind;
        effect.owner = this;
        if (kind >= 0 && kind <= 100) {
            if (kind < 2) {
                if (this.effectSecondary != null) {
                    this.effectSecondary.stop();
                    this.effectSecondary = null;
                }
                this.effectSecondary = new Collision(effect);
                this.effectSecondary.start();
            } else if (kind == 2) {
                if (this.effectPrimary != null) {
                    this.effectPrimary.stop();
                    this.effectPrimary = null;
                }
                this.effectPrimary = new Collision(effect);
                this.effectPrimary.start();
            } else {
                if (this.effectTertiary != null) {
                    this.effectTertiary.stop();
                    this.effectTertiary = null;
                }
                this.effectTertiary = new Collision(effect);
                this.effectTertiary.start();
            }
        }
    }

    /**
     * Replaces the primary slot with a kind 2 effect owned by this unit, built with dur, so canAct
     * is false and updateState blinks the unit until that effect ends.
     */
    public final void applyEffect(byte effectID, int dur, int field3, int field4) {
        if (this.effectPrimary != null) {
            this.effectPrimary.stop();
            this.effectPrimary = null;
        }
        this.effectPrimary = new Collision(this, (byte) 2, dur, 0, 0);
        this.effectPrimary.start();
    }

    public final byte getLevel() {
        return this.level;
    }

    public final long getMaxHealth() {
        return this.maxHealth;
    }

    public final long getHealth() {
        return this.health;
    }

    public final short getMaxArmorValue() {
        return this.maxArmor;
    }

    public final short getArmor() {
        return this.armor;
    }

    public final short getAttack() {
        return this.attack;
    }

    public final short getDefense() {
        return this.defense;
    }

    public final short getLuck() {
        return this.luck;
    }

    public final short getCritDamage() {
        return this.critDamage;
    }


    /**
     * y moves down by half the height before the removable check. The shift is 2 for a Chaser of
     * kind 4 or any other unit of kind 3, and 0 otherwise; it is passed to the current frame's
     * paint.
     */
    public void paint(Graphics g, int x, int y) {
        if (!this.visible) {
            return;
        }
        y += this.getHeight() / 2;
        if (this.isRemovable()) {
            return;
        }

        final byte shift;
        if (this instanceof Chaser) {
            shift = (this.kind == 4) ? ((byte) 2) : 0;
        } else {
            shift = (this.kind == 3) ? ((byte) 2) : 0;
        }

        this.map.getFrame(this.sequence, this.frame).paint(g, x, y, shift);

    }

    /**
     * Re-entering the current state does nothing, except for states 5 and 6, which replay their
     * sequence. Entering any state other than 1 or 8 while on the ground stops horizontal motion.
     */
    public void setFacing(byte state) {
        if (this.facing == state && this.facing != 5 && this.facing != 6) {
            return;
        }

        this.facing = state;

        if (this.facing != 8 && this.facing != 1 && !this.airborne) {
            this.movingX = false;
            this.speedX = 0;
        }

        // A resumable row stores the new state as resumeState; a non-resumable row clears it to 0.
        if (this.animTable[state] != null) {
            final boolean resume = this.animTable[state][1] == 1;
            this.playSequence(this.animTable[state][0], resume);
            if (resume) {
                this.resumeState = this.facing;
            } else {
                this.resumeState = 0;
            }
        } else {
            this.playSequence(0, true);
        }
    }

    public final byte getFacing() {
        return this.facing;
    }

    /**
     * With resumeState at 7, the next end of state 5 leads into state 7 with a backward push.
     */
    public final void markResume(byte facing) {
        this.resumeState = 7;
    }

    public final byte getResumeState() {
        return this.resumeState;
    }

    /**
     * Outside state 7 it lands the unit outright and returns false. In state 7, a downward step
     * above 2 becomes a small bounce: step 12 turns into 12 / -6 = -2 and true is returned; a step
     * of 2 or less lands the unit.
     */
    public boolean tickMovement() {
        if (this.facing != 7) {
            this.airborne = false;
            this.jumpCount = 0;
            this.step = 0;
            this.movingX = false;
            this.speedX = 0;
            return false;
        }
        if (this.step > 2) {
            this.step = (short) (this.step / -6);
            return true;
        }

        this.airborne = false;
        this.jumpCount = 0;
        this.step = 0;
        return false;
    }

    /**
     * Returns Actor's result only while the scene is running; otherwise it returns false, after
     * movement and state have still been processed.
     */
    public boolean update(int ticks) {
        final boolean canMove = super.update(ticks);

        // Collision resolution runs only when Actor's update reports that the unit may move.
        if (canMove) {
            resolveCollisions();
        }

        // Effects tick only while the scene runs, and a slot is emptied when its tick returns
        // true.
        if (GameScene.getInstance().running) {
            if (this.effectPrimary != null && this.effectPrimary.tick(ticks)) {
                this.effectPrimary = null;
            }
            if (this.effectSecondary != null && this.effectSecondary.tick(ticks)) {
                this.effectSecondary = null;
            }
            if (this.effectTertiary != null && this.effectTertiary.tick(ticks)) {
                this.effectTertiary = null;
            }
        }


        // Movement is frozen during a hit pause or while the scene is paused, but effects above still tick
        // whenever the scene is running.
        if (GameScene.getInstance().getHitPause() <= 0 && !GameScene.getInstance().isPaused()) {


            // Fallback displacement is speedX, halved under tertiary effect kind 4 (7 becomes 3),
            // plus step unless in state 5, plus the pending offsets.
            short dx = 0, dy = 0;

            dx += this.getSpeedX();

            if (this.getTertiaryEffectType() == 4) {
                dx = (short) (dx / 2);
            }

            if (this.facing != 5) {
                dy += this.getStep();
            }

            dx += this.pendingX;  // apply pending offset
            dy += this.pendingY;  // apply pending offset

            // Pending offsets are cleared before clamping, so each is applied once, even if its
            // move is cut short.
            this.pendingX = 0;
            this.pendingY = 0;

            short newX, newY;
            final short[][][] frameCells;

            // When Actor allows movement and the current frame has a cell entry, that entry's
            // offsets replace the computed displacement entirely, and kind 3 mirrors the x offset:
            // a cell of {5, -2} moves a kind 3 unit by -5, -2.
            if (!canMove || (frameCells = this.getCells()) == null || frameCells[this.sequence] == null || frameCells[this.sequence][this.frame] == null || frameCells == null || frameCells[this.sequence] == null || frameCells[this.sequence][this.frame] == null) {
                newX = dx;
                newY = dy;
            } else {
                newX = this.kind == 3 ? (short) (-frameCells[this.sequence][this.frame][0]) : frameCells[this.sequence][this.frame][0];
                newY = frameCells[this.sequence][this.frame][1];
            }

            // Scans the actor list up to its first null, skipping this unit and any actor whose
            // isSolid returns true.
            final Entity[] cells = this.collisionLayer.getActors();

            for (int i = 0; i < cells.length && cells[i] != null; i++) {
                if (!cells[i].equals(this) && !cells[i].isSolid()) {
                    short cx, cy = 0;
                    // When there is no horizontal move, clampX's result is written straight into
                    // newX.
                    if (newX != 0) {
                        cx = Collision.clampX(this, cells[i], newX);
                    } else {
                        cx = Collision.clampX(this, cells[i], newX);
                        newX = cx;
                    }
                    // cy stays 0 when there is no vertical move, so the vertical comparison below
                    // cannot fire.
                    if (newY != 0) {
                        cy = Collision.clampY(this, cells[i], newY);
                    }
                    // A horizontal clamp marks the unit blocked and stops the horizontal run by zeroing
                    // speedX and clearing movingX.
                    if (Math.abs(cx) < Math.abs(newX)) {
                        newX = cx;
                        this.blocked = true;
                        this.movingX = false;
                        this.speedX = 0;
                    }
                    // A vertical clamp to zero while airborne calls tickMovement to land or
                    // bounce; clamping an upward move zeroes step, since step -= step always
                    // leaves 0.
                    if (Math.abs(cy) < Math.abs(newY)) {
                        if (cy == 0 && this.airborne) {
                            this.tickMovement();
                        }
                        if (cy < 0 && newY < 0) {
                            this.step -= this.step;
                        }
                        newY = cy;
                    }
                }
            }

            // Any vertical displacement left after clamping marks the unit as airborne, so the next
            // update keeps applying step.
            if (newY != 0) {
                this.airborne = true;
            }

            this.setPosition((short) (this.posX + newX), (short) (this.posY + newY), this.posZ);
        }


        // Runs even during a hit pause or scene pause, so sequence endings and state timers still
        // advance.
        updateState(ticks);

        if (GameScene.getInstance().running) {
            this.onTick(ticks);
        } else {
            return false;
        }
        return canMove;
    }

    /**
     * Per-update subclass hook, called only while the scene runs, after movement and state
     * handling.
     */
    public abstract void onTick(int ticks);

    public void onCollide(Entity entity, int depth) {
    }

    public void handleInput(SlotEntry sprite) {
    }

    /**
     * Key 1 sets anim state 1 and enters state 2, and key 2 sets anim state 2. Keys 3 and 4 start
     * a run at walkSpeed, set kind 3 or 4 (read by update and paint), and enter state 1 unless
     * already in state 1, 12 or 4 or airborne; other keys do nothing.
     */
    public void onCommand(int key) {
        switch (key) {
            case 1:
                this.setAnimState((byte) 1);
                this.setFacing((byte) 2);
                break;
            case 2:
                this.setAnimState((byte) 2);
                break;
            case 3: {
                this.speedX = this.walkSpeed;
                this.setAnimState((byte) 3);
                this.setKind((byte) 3);
                this.movingX = true;
                if (this.facing != 1 && this.facing != 12 && this.facing != 4 && !this.airborne) {
                    this.setFacing((byte) 1);
                    break;
                }
                break;
            }
            case 4: {
                this.speedX = this.walkSpeed;
                this.setAnimState((byte) 4);
                this.setKind((byte) 4);
                this.movingX = true;
                if (this.facing != 1 && this.facing != 12 && this.facing != 4 && !this.airborne) {
                    this.setFacing((byte) 1);
                    break;
                }
                break;
            }
        }
    }

    /**
     * Ignored while the scene is not running. Damage is at least 1, so health 5 hit for 0 drops to
     * 4. Falling to 0 knocks the unit into state 7 with speedX -1 and step -10 unless type is 1,
     * and enterState skips that while locked.
     */
    public void applyDamage(byte type, int amount, Actor source) {
        if (GameScene.getInstance().running) {
            amount = Math.max(1, amount);
            this.setHealth(this.health - amount);
            if (this.health <= 0L && type != 1) {
                this.enterState(-1, -10, (byte) 7);
            }
            final NumberPopup popup;
            // A popup appears only if the resource pool hands one out; type 2 passes true to
            // setValue.
            if ((popup = GameScene.getInstance().getResources().acquireBuffer()) != null) {
                popup.setOwner(this);
                if (type == 2) {
                    popup.setValue(amount, true);
                } else {
                    popup.setValue(amount, false);
                }
                popup.spawnDigits();
            }
        }
    }

    /**
     * Does nothing while locked; otherwise it enters the given state and launches the unit,
     * marking it airborne so update keeps applying step.
     */
    public void enterState(int setSpeedX, int setStep, byte effect) {
        if (!this.stateLocked) {
            this.setFacing(effect);
            this.movingX = true;
            this.speedX = (short) setSpeedX;
            this.step = (short) setStep;
            this.airborne = true;
        }
    }

    /**
     * Releases the sprite under the same spriteId and spriteLevel key used in setup and nulls
     * collisionLayer, so update must not run on this unit afterwards.
     */
    public void dispose() {
        super.dispose();
        SpriteCache2.removeCharacterSprite(this.spriteId, this.spriteLevel);
        this.collisionLayer = null;
        if (this.overlay != null) {
            this.overlay.release();
            this.overlay = null;
        }
    }

    public void jump() {
    }

    /**
     * Advances the facing state machine once per update; most states fall back to idle state 0
     * once their sequence ends.
     */
    public void updateState(int ticks) {
        if (!this.airborne) {
            this.jumpCount = 0;
        }

        switch (this.facing) {
            // States 2 and 3 become falling state 4 once airborne with a positive step.
            case 2: {
                if (this.airborne && this.step > 0) {
                    this.setFacing((byte) 4);
                }
                break;
            }
            case 3: {
                if (this.airborne && this.step > 0) {
                    this.setFacing((byte) 4);
                }
                break;
            }
            case 4: {
                if (!this.airborne) {
                    this.jumpCount = 0;
                    this.setFacing((byte) 12);
                    break;
                }
                break;
            }
            // When the sequence ends, the unit enters resumeState. If that is 7, it is pushed with
            // speedX -4 and made airborne; otherwise it goes to idle state 0.
            case 5: {
                if (this.isSequenceEnded()) {
                    this.setFacing(this.resumeState);
                    if (this.facing == 7) {
                        this.movingX = true;
                        this.speedX = -4;
                        this.step = 0;
                        this.airborne = true;
                    } else {
                        this.setFacing((byte) 0);
                    }
                    break;
                }
                break;
            }
            // State 6 leads into airborne state 7, which becomes state 8 on landing.
            case 6: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 7);
                    break;
                }
                break;
            }
            case 7: {
                if (!this.airborne) {
                    this.setFacing((byte) 8);
                    break;
                }
                break;
            }
            // Friction of 2 per update pulls speedX toward zero, so 5 goes 3, 1, then -1, which is
            // clamped to 0. When the sequence ends, a unit without health moves to state 10 and
            // onDefeat runs; otherwise it moves to state 9.
            case 8: {
                if (this.speedX > 0) {
                    this.speedX -= 2;
                    if (this.speedX < 0) {
                        this.speedX = 0;
                        this.movingX = false;
                    }
                } else if (this.speedX < 0) {
                    this.speedX += 2;
                    if (this.speedX > 0) {
                        this.speedX = 0;
                        this.movingX = false;
                    }
                } else {
                    this.movingX = false;
                    this.speedX = 0;
                }
                if (this.isSequenceEnded()) {
                    this.speedX = 0;
                    this.movingX = false;
                    if (this.health <= 0L) {
                        this.setFacing((byte) 10);
                        this.onDefeat();
                        break;
                    }
                    this.setFacing((byte) 9);
                    break;
                }
                break;
            }
            // State 9 returns to idle when its sequence ends.
            case 9: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    break;
                }
                break;
            }
            // Reached from state 8 with no health; the unit blinks every 100 ticks, then hides and
            // moves to state 11 once invulnTimer passes 1000.
            case 10: {
                this.blinkTimer += ticks;
                this.invulnTimer += ticks;
                if (this.blinkTimer >= 100) {
                    this.blinkTimer = 0;
                    this.visible = !this.visible;
                }
                if (this.invulnTimer > 1000) {
                    this.visible = false;
                    this.setFacing((byte) 11);
                    break;
                }
                break;
            }
            // State 12, entered on landing from state 4, returns to idle when its sequence ends.
            case 12: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    break;
                }
                break;
            }
            // A Chaser stays in state 13. For other units, states 13 to 16 return to idle, clear
            // comboCounter and add one to hitCount, while state 17 zeroes hitCount instead.
            case 13: {
                if (this instanceof Chaser) {
                    break;
                }
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                    break;
                }
                break;
            }
            case 14: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                    break;
                }
                break;
            }
            case 15: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                    break;
                }
                break;
            }
            case 16: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                    break;
                }
                break;
            }
            case 17: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    this.hitCount = 0;
                    break;
                }
                break;
            }
            // States 18 and 19 return to idle when their sequence ends.
            case 18:
            case 19: {
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    break;
                }
                break;
            }
        }
        // A unit that is airborne with positive step while in state 0 or 1 switches to state 4.
        if (this.airborne && this.step > 0) {
            switch (this.facing) {
                case 0: {
                    this.setFacing((byte) 4);
                    break;
                }
                case 1: {
                    this.setFacing((byte) 4);
                    break;
                }
            }
        }
        // States 10 and 11 control visibility themselves, so the effect blink below is skipped.
        if (this.facing == 10 || this.facing == 11) {
            return;
        }
        // A kind 2 primary effect blinks the unit every 100 ticks; otherwise blinkTimer resets and
        // the unit is shown.
        if (this.getPrimaryEffectType() == 2) {
            this.blinkTimer += ticks;
            if (this.blinkTimer >= 100) {
                this.blinkTimer = 0;
                this.visible = !this.visible;
            }
        } else {
            this.blinkTimer = 0;
            this.visible = true;
        }
    }

    /**
     * Refills health and armor to their current maxima, idles the unit, and stops and nulls all
     * three effect slots.
     */
    public final void resetTimers() {
        this.blinkTimer = 0;
        this.invulnTimer = 0;
        this.visible = true;
        this.setHealth(this.maxHealth);
        this.setArmor(this.maxArmor);
        this.setFacing((byte) 0);
        if (this.effectPrimary != null) {
            this.effectPrimary.stop();
            this.effectPrimary = null;
        }
        if (this.effectSecondary != null) {
            this.effectSecondary.stop();
            this.effectSecondary = null;
        }
        if (this.effectTertiary != null) {
            this.effectTertiary.stop();
            this.effectTertiary = null;
        }
    }

    /**
     * At 750, adding 60 gives 810, which is at least 800, so comboCounter and hitCount both reset
     * to 0.
     */
    public final void addCombo(int amount) {
        this.comboCounter += amount;
        if (this.comboCounter >= 800) {
            this.comboCounter = 0;
            this.hitCount = 0;
        }
    }

    /**
     * False in states 8, 10 and 11, and while a kind 2 primary effect is active.
     */
    public boolean canAct() {
        return this.facing != 8 && this.facing != 10 && this.facing != 11 && this.getPrimaryEffectType() != 2;
    }

    /**
     * Returns the live attack value, including any boost or reduction in force.
     */
    public final short getSpan() {
        return this.attack;
    }

    public void onDefeat() {
    }

    /**
     * Moves one command per call at walkSpeed; when the next step would reach or pass the target, the
     * unit snaps to it, goes idle and reports arrival.
     */
    public final boolean moveTowardsX(int targetX) {
        boolean arrivedAtTarget = false;
        // Moving left uses command 3 and moving right uses command 4. With x 100, target 90 and
        // walkSpeed 12, 100 - 12 = 88 is not beyond 90, so the unit snaps to 90 and reports
        // arrival.
        if (this.getX() > targetX) {
            if (this.getX() - this.walkSpeed > targetX) {
                this.onCommand(3);
            } else {
                this.setFacing((byte) 0);
                this.setX((short) targetX);
                arrivedAtTarget = true;
            }
        } else if (this.getX() < targetX) {
            if (this.getX() + this.walkSpeed < targetX) {
                this.onCommand(4);
            } else {
                this.setFacing((byte) 0);
                this.setX((short) targetX);
                arrivedAtTarget = true;
            }
        } else {
            this.setFacing((byte) 0);
            arrivedAtTarget = true;
        }
        return arrivedAtTarget;
    }

    public String toString() {
        return label + " " + name;
    }

    private int strikePower;

    public final int getStrikePower() {
        return this.strikePower;
    }

    public final void setStrikePower(int strikePower) {
        this.strikePower = strikePower;
    }

    /**
     * Shifts the unit by four times speedX, reports false if any checked neighbour clamps step to
     * zero, then shifts back. With step 0, no neighbour is tested and the result is true; speedX 3
     * probes 12 units ahead.
     */
    public final boolean canMoveTo() {
        boolean canMove = true;
        final short deltaX = (short) (this.getSpeedX() << 2);
        short deltaY = this.getStep();
        final Entity[] cells = this.collisionLayer.getActors();
        this.setPosition((short) (this.posX + deltaX), this.posY, this.posZ);
        for (int i = 0; i < cells.length && cells[i] != null; ++i) {
            if (!cells[i].equals(this) && !cells[i].isSolid() && deltaY != 0) {
                final short clampedY = Collision.clampY(this, cells[i], deltaY);
                if (clampedY == 0) {
                    canMove = false;
                }
            }
        }
        this.setPosition((short) (this.posX - deltaX), this.posY, this.posZ);
        return canMove;
    }

    /**
     * Set by lock and cleared by unlock; while it is set, enterState ignores knockback.
     */
    private boolean stateLocked;

    /**
     * Set when a neighbour cuts a horizontal move short; cleared on landing.
     */
    boolean blocked;

    public final boolean isBlocked() {
        return this.blocked;
    }

    public final boolean isLocked() {
        return this.stateLocked;
    }

    public final void lock() {
        this.stateLocked = true;
    }

    public final void unlock(boolean condition) {
        this.stateLocked = false;
    }

    /**
     * A disabled unit never overlaps; kind 1 tests its box with Collision.overlaps, and every
     * other kind returns false.
     */
    public final boolean overlaps(int x, int y, int z, int w, byte kind) {
        if (!this.enabled) {
            return false;
        }

        switch (kind) {
            case 1:
                return Collision.overlaps(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight(), x, y, z, w);
            case 2:
                return false;
            default:
                return false;
        }
    }

}
