/*
 * Runs a ground enemy that walks back and forth, notices the hero and fights it. setup must run
 * first: it sets the ranges and odds, stores the spawn point and starts the unit walking through
 * chase. Each onTick calls think while the unit is in states 0 to 3. think steers the unit on
 * every tick according to mode, and once thinkTimer reaches 1000 it rolls a new action against the
 * hero in target. The facing value set through setFacing works as the unit's state. kind (3 or 4)
 * is the direction passed to onCommand. handleInput turns incoming signals into damage, turning,
 * knockback and screen shake, and onCollide sends a signal with id 0 to a Hero it touches.
 */
package main;

import app.entity.Actor;
import app.entity.Entity;
import app.menu.GameScene;
import app.slots.SlotEntry;
import app.util.Rng;
import game.fight.TextRenderer;
import screen.SmsPurchaseScreen;

import javax.microedition.lcdui.Graphics;

public class Chaser extends Unit {
    /**
     * Horizontal distance within which think sends an out-of-sight unit toward the target with
     * attack, and beyond which pursue keeps stepping toward it.
     */
    protected short chaseRangeX;
    /**
     * Horizontal half-width of the box that isInRange tests.
     */
    private short sightX;
    /**
     * Vertical half-width of the box that isInRange tests.
     */
    protected short sightY;
    /**
     * X seen on the previous checkStuck call, so an unchanged position counts as being stuck.
     */
    private short lastX;
    /**
     * Filled lazily by onTick from the engine's player, so think can use it.
     */
    Hero target;
    /**
     * Sum of dt spent in state 11, which drives the respawn in onTick.
     */
    private long idleTicks;
    /**
     * Selects the per-tick steering in think: 1 moves toward the target, 2 and 3 walk and reverse
     * when stuck, 4 pursues, and any other value does nothing.
     */
    protected byte mode;
    protected int attackChance;
    /**
     * Upper bound of the roll that makes the unit call approachTarget after a strike ends in
     * updateState.
     */
    private int attackThreshold;
    /**
     * Upper bound of the roll that restarts chase when the target is out of reach.
     */
    protected int retreatChance;
    /**
     * Sum of dt since the last decision. think resets it to 0 at 1000 or more, so any overshoot is
     * dropped: 980 plus 40 restarts at 0, not at 20.
     */
    int thinkTimer;
    /**
     * Spawn point used by the respawn in onTick.
     */
    private short spawnX;
    private short spawnY;

    public Chaser(short typeId, String label, String name, long maxHealth, short maxArmor, short attack, short defense, short critDamage, short luck, byte weightClass, byte spriteId, byte spriteLevel, short walkSpeed, long experience, byte team, short rank, byte unused, short startW, short[] animRows, short[] animDefs) {
        super(typeId, label, name, maxHealth, maxArmor, attack, defense, critDamage, luck, weightClass, spriteId, spriteLevel, walkSpeed, experience, team, rank, unused, startW, animRows, animDefs);
    }

    /**
     * Sets the defaults before super.setup runs and then starts the unit walking. Subclasses may
     * change the values afterwards.
     */
    public void setup(byte kind, short x, short y, short width, short height) {
        this.spawnX = x;
        this.spawnY = y;
        // Sight box 60 by 5 and chase range 150. The fourth argument is ignored by setRanges.
        this.setRanges((short) 60, (short) 5, (short) 150, (short) 120);
        // Gives a strike follow-up threshold of 50 and a chase odds of 60. attackChance ends up 50
        // whatever is passed.
        this.setCombatStats(50, 0, 50, 60);
        // Each row gives the animation data for one facing value, indexed by facing, so facings 13
        // to 17 share the same row.
        this.animTable = new byte[][]{new byte[]{0, 1}, new byte[]{1, 1}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{0, 1}, new byte[]{3, 0}, new byte[]{7, 0}, new byte[]{4, 1}, new byte[]{5, 0}, new byte[]{6, 0}, new byte[]{5, 1}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{2, 0}};
        this.hitBoxes = new short[][][]{null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
        this.setPriority((byte) 2);
        super.setup(kind, x, y, width, height);
        // Team 3 gets an overlay with extra arguments. Other teams from 0 to 7 get the plain one,
        // and any other team gets none.
        if (this.team == 3) {
            this.overlay = new Collision(this, this.team, 5000, 2000, 10);
        } else if (this.team >= 0 && this.team <= 7) {
            this.overlay = new Collision(this, this.team, 5000, 0, 0);
        }

        // The kind has to be set before chase, because chase keeps the current direction unless
        // kind is 0.
        this.setKind(kind);
        this.chase();
    }

    public final void setLevel(byte level) {
        super.setLevel(level);
    }

    /**
     * Also resets facing to 0, so setting a mode returns the unit to its ready state.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
        this.setFacing((byte) 0);
    }

    /**
     * Grants the experience to the hero in target and counts the defeat only when health has
     * reached 0.
     */
    public final void onDefeat() {
        if (SmsPurchaseScreen.verified) {
            // Verified purchase doubles the reward by a left shift, so 120 experience gives 240.
            this.target.addExp(this.getExperience() << 1);
        } else {
            this.target.addExp(this.getExperience());
        }

        if (this.getHealth() <= 0L) {
            this.target.countDefeat(this);
        }

    }

    /**
     * Draws a health bar and the label above the sprite that the superclass drew.
     */
    public void paint(Graphics g, int x, int y) {
        super.paint(g, x, y);
        if (this.visible) {
            // Removable units get their sprite drawn but no bar or label.
            if (this.isRemovable()) {
                return;
            }

            // Replaces any clip left by super.paint, so the bar and label are not cut off.
            g.setClip(0, 0, 176, 220);
            g.setColor(16711680);
            // The bar is 40 pixels wide at full health, multiplied in long. For example, 35 of 70
            // health draws 20 pixels.
            g.fillRect(x - 20, y - this.height / 2, (int)(40 * this.getHealth() / this.getMaxHealth()), 5);
            g.setColor(0);
            g.drawRect(x - 20, y - this.height / 2, 40, 5);
            g.setColor(0);
            TextRenderer.drawOutlinedString(g, this.label, 16777215, 0, x, y - this.height / 2 - TextRenderer.fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void onTick(int dt) {
        // AI and respawn timing both stop during a hit pause or while the game is paused.
        if (GameScene.getInstance().getHitPause() <= 0 && !GameScene.getInstance().isPaused()) {
            if (this.target == null) {
                this.target = GameManager.getInstance().engine.getPlayer();
            }

            // Only states 0 to 3 think. State 11 waits to respawn, and every other state is left
            // to its own animation handling.
            switch (this.getFacing()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.think(dt);
                    break;
                case 11:
                    this.idleTicks += dt;
                    // After the dt sum reaches 90000 in state 11, the unit is reset, moved back to
                    // its spawn point and put back in state 0, so it starts thinking again.
                    if (this.idleTicks >= 90000L) {
                        this.idleTicks = 0L;
                        this.resetTimers();
                        this.setPosition(this.spawnX, this.spawnY, this.getZ());
                        this.setMode((byte) 0);
                    }
            }

        }
    }

    public final void setCombatStats(int attackChance, int unused, int attackThreshold, int retreatChance) {
        // The attackChance parameter is ignored, so attackChance is always 50.
        this.attackChance = 50;
        this.attackThreshold = attackThreshold;
        this.retreatChance = retreatChance;
    }

    /**
     * The fourth argument is not stored.
     */
    public final void setRanges(short sightX, short sightY, short chaseRangeX, short unused) {
        this.sightX = sightX;
        this.sightY = sightY;
        this.chaseRangeX = chaseRangeX;
    }

    /**
     * Runs the per-tick steering for the current mode and then, at most once per 1000 of dt, makes
     * a new decision that may change mode.
     */
    public void think(int dt) {
        int rand;
        switch (this.mode) {
            case 1:
                this.moveTowardTarget();
                break;
            case 2:
                this.checkStuck();
                break;
            case 3:
                this.checkStuck();
                break;
            case 4:
                this.pursue();
        }

        this.thinkTimer += dt;
        // Decisions run only once the timer has reached 1000. The steering above runs on every
        // call.
        if (this.thinkTimer >= 1000) {
            this.thinkTimer = 0;
            if (this.isInRange(this.target)) {
                rand = Rng.nextInt(0, 100);
                if (rand > 0 && rand < this.attackChance) {
                    // Rolls 1-49 strike, 51-69 approach, and 0, 50 and 70-99 idle while facing the
                    // target.
                    this.strike();
                } else if (rand > 50 && rand < 70) {
                    this.approachTarget();
                } else {
                    this.setMode((byte) 0);
                    this.faceTarget();
                }
            } else if (Math.abs(this.target.getX() - this.getX()) <= this.chaseRangeX && this.target.getY() == this.getY()) {
                this.attack();
            } else {
                // With the default retreatChance of 60, rolls 1 to 59 restart chase and the rest
                // stop the unit in mode 0.
                rand = Rng.nextInt(0, 100);
                if (rand > 0 && rand < this.retreatChance) {
                    this.chase();
                } else {
                    this.setMode((byte) 0);
                }
            }
        }
    }

    /**
     * Kind 3 when the target has a smaller x, and 4 otherwise, including equal x.
     */
    public final void faceTarget() {
        if (this.target.getX() < this.getX()) {
            this.setKind((byte) 3);
        } else {
            this.setKind((byte) 4);
        }

    }

    /**
     * Mode 3 makes think call checkStuck on every tick, so the unit keeps walking in its current
     * direction and turns around when it is blocked or stops moving. Kind 0 defaults to direction
     * 3.
     */
    public final void chase() {
        this.setMode((byte) 3);
        if (this.getKind() == 0) {
            this.setKind((byte) 3);
        }

        this.onCommand(this.getKind());
    }

    /**
     * Mode 1 makes think keep calling moveTowardTarget on every tick. It is also called once here,
     * so movement starts at once.
     */
    public final void attack() {
        this.setMode((byte) 1);
        this.moveTowardTarget();
    }

    /**
     * Facing 13 is the strike, which updateState ends. Clearing the horizontal motion keeps the
     * unit from sliding during the swing.
     */
    public void strike() {
        this.faceTarget();
        this.setFacing((byte) 13);
        this.movingX = false;
        this.speedX = 0;
    }

    /**
     * Same as hold: both only run the stuck check.
     */
    public final void stall() {
        this.checkStuck();
    }

    /**
     * While stepping and not stuck, keeps heading toward a target that is farther than
     * chaseRangeX, or else repeats its current direction. When not stepping and the target is
     * beyond sightX, it turns to the opposite direction.
     */
    public final void pursue() {
        if (this.stepping) {
            if (!this.checkStuck()) {
                if (Math.abs(this.target.getX() - this.getX()) > this.chaseRangeX) {
                    this.moveTowardTarget();
                } else {
                    this.onCommand(this.getKind());
                }
            }
        } else if (Math.abs(this.target.getX() - this.getX()) > this.sightX) {
            if (this.getKind() == 4) {
                this.onCommand(3);
            } else {
                this.onCommand(4);
            }
        } else {
            this.onCommand(this.getKind());
        }

    }

    /**
     * Direction 3 goes toward a target with a smaller x and 4 toward a larger x. At equal x no
     * command is sent.
     */
    public final void moveTowardTarget() {
        if (this.target.getX() < this.getX()) {
            this.onCommand(3);
        } else if (this.target.getX() > this.getX()) {
            this.onCommand(4);
        }

    }

    public final void hold() {
        this.checkStuck();
    }

    /**
     * Returns true and reverses the direction when the unit is blocked or its x has not changed
     * since the previous call. lastX is updated on every call, so each call compares with the one
     * before it.
     */
    private boolean checkStuck() {
        boolean stuck = false;
        if (this.isBlocked() || this.getX() == this.lastX) {
            // Kinds other than 3 and 4 are reported as stuck without any command.
            if (this.getKind() == 3) {
                this.onCommand(4);
            } else if (this.getKind() == 4) {
                this.onCommand(3);
            }

            stuck = true;
        }

        this.lastX = this.getX();
        return stuck;
    }

    /**
     * Sends the opposite direction to moveTowardTarget (3 when the target has a larger x), so the
     * unit steps away from the target. In mode 2, think then turns it around once it is stuck.
     */
    public final void approachTarget() {
        // Mode is assigned directly rather than through setMode, so the current facing is not
        // reset to 0.
        this.mode = 2;
        if (this.target.getX() > this.getX()) {
            this.onCommand(3);
        } else if (this.target.getX() < this.getX()) {
            this.onCommand(4);
        }

    }

    /**
     * Inclusive box test: with sightX 60 and sightY 5, a target 60 away in x and 5 in y counts as
     * in range.
     */
    public final boolean isInRange(Entity entity) {
        return Math.abs(entity.getX() - this.getX()) <= this.sightX && Math.abs(entity.getY() - this.getY()) <= this.sightY;
    }

    public void updateState(int dt) {
        switch (this.getFacing()) {
            case 13:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    // There is no break here, so after the roll this case falls into super.updateState
                    // like the other cases.
                    int rand = Rng.nextInt(0, 100);
                    // With attackThreshold 50, rolls 1 to 49 (49 of 100) make the unit step off
                    // after the strike.
                    if (rand > 0 && rand < this.attackThreshold) {
                        this.approachTarget();
                    }
                }
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            default:
                super.updateState(dt);
        }
    }

    public void dispose() {
        super.dispose();
        // Cleared after super.dispose, so the disposed unit no longer refers to the hero.
        this.target = null;
    }

    /**
     * Applies a hit reaction without damage. It is ignored while the unit is locked.
     */
    public final void onHit(Unit attacker, int force, int invuln) {
        if (!this.isLocked()) {
            // Callers pass negative force, so an attacker on the left with force -1 adds 1 to
            // pendingX and pushes the unit right, away from the attacker.
            if (attacker.getX() < this.getX()) {
                pendingX -= force;
            } else {
                pendingX += force;
            }

            if (this.getHealth() > 0L) {
                // A unit already in state 7, or about to resume into it, keeps 7 as its resume
                // state, so a knocked-down unit stays down after reeling. A dead unit always
                // resumes into 7.
                if (this.getFacing() != 7 && this.getResumeState() != 7) {
                    this.setFacing((byte) 5);
                } else {
                    this.setFacing((byte) 5);
                    this.markResume((byte) 7);
                }
            } else {
                this.setFacing((byte) 5);
                this.markResume((byte) 7);
            }

            // The reel stops the unit's own walking and stepping.
            this.speedX = 0;
            this.step = 0;
            this.movingX = false;
        }
    }

    /**
     * Starts a launched reaction: it sets the given facing and turns on horizontal motion and
     * step. Callers pass negative speeds, which push the unit away from the attacker, for example
     * -4 and -16 for facing 6. Dead units resume into state 7 afterwards.
     */
    public final void enterState(int moveSpeed, int stepSpeed, byte facing) {
        if (!this.isLocked()) {
            this.setFacing(facing);
            this.movingX = true;
            this.speedX = (short)moveSpeed;
            this.step = (short)stepSpeed;
            this.airborne = true;
            if (this.getHealth() <= 0L) {
                this.markResume((byte) 7);
            }
        }

    }

    /**
     * The signal's state is the unit that sent it. Id 0 only pushes the unit, while other ids deal
     * damage and may add a reaction chosen by id and by the attacker's facing.
     */
    public void handleInput(SlotEntry signal) {
        Unit attacker = (Unit) signal.getState();
        int rand;
        int scaled;
        // An id-0 signal does no damage and only reacts to an attacker in state 13 or 14.
        if (signal.getId() == 0) {
            switch (attacker.getFacing()) {
                case 13:
                case 14:
                    this.onHit(attacker, -1, 0);
            }

        } else {
            rand = attacker.getStrikePower();
            // Damage varies by ±10% of the strike power. For example, 50 gives a result between 45
            // and 55.
            scaled = rand + Rng.nextInt(-rand / 10, rand / 10);
            // Stays 1 for a normal hit and becomes 4 for a crit, which scales the shake below.
            int factor = 1;
            int crit = Rng.nextInt(0, 1000);
            // Crit chance is (100 + critRate) out of 1000. A crit multiplies the reported factor
            // by 4 and adds critDamage per mille of bonus damage.
            if (crit > 0 && crit < 100 + attacker.getLuck()) {
                factor = 4;
                // critDamage is per mille: 500 turns 50 into 75.
                scaled += scaled * attacker.getCritDamage() / 1000;
                super.applyDamage((byte) 2, scaled, attacker);
            } else {
                super.applyDamage((byte) 0, scaled, attacker);
            }

            // The unit turns toward the attacker, except when it hit itself.
            if (attacker != this) {
                if (attacker.getX() < this.getX()) {
                    this.setKind((byte) 3);
                } else {
                    this.setKind((byte) 4);
                }
            }

            // Id 1 chooses the reaction from the attacker's state. States not listed only take the
            // damage.
            if (signal.getId() == 1) {
                switch (attacker.getFacing()) {
                    case 13:
                    case 14:
                        this.onHit(attacker, -1, 0);
                        GameManager.getInstance().engine.startShake(factor, 0);
                        return;
                    case 15:
                        this.enterState(-1, -18, (byte) 7);
                        GameManager.getInstance().engine.startShake(0, factor);
                        return;
                    case 16:
                        if (!attacker.airborne) {
                            this.enterState(-2, -10, (byte) 6);
                        } else {
                            this.onHit(attacker, -6, 0);
                        }

                        // A non-crit gives a shake of 2 and a crit a shake of 8.
                        GameManager.getInstance().engine.startShake(0, factor << 1);
                        return;
                    case 17:
                        this.enterState(-4, -16, (byte) 6);
                        // The factor shifted by 2 gives 4 normally and 16 on a crit.
                        GameManager.getInstance().engine.startShake(0, factor << 2);
                        return;
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    default:
                        return;
                    case 22:
                        this.enterState(0, -9, (byte) 6);
                        GameManager.getInstance().engine.startShake(0, factor << 2);
                        return;
                    case 23:
                        this.enterState(0, -4, (byte) 5);
                        GameManager.getInstance().engine.startShake(0, factor << 2);
                        return;
                    case 29:
                        this.enterState(0, -8, (byte) 6);
                        GameManager.getInstance().engine.startShake(0, factor);
                        return;
                }
            } else if (signal.getId() == 5) {
                switch (attacker.getFacing()) {
                    case 23:
                        this.enterState(-14, -6, (byte) 6);
                        GameManager.getInstance().engine.startShake(0, factor << 2);
                }
            } else if (signal.getId() == 2) {
                this.enterState(-4, -16, (byte) 6);
                this.applyEffect((byte) 2, 500, 0, 0);
                GameManager.getInstance().engine.startShake(0, 1);
            }
        }

    }

    /**
     * Acts only on a Hero that can act. It passes the hero a signal with id 0 that carries this
     * unit.
     */
    public final void onCollide(Entity other, int direction) {
        if (other instanceof Hero) {
            Hero mainActor = (Hero) other;
            if (!mainActor.canAct()) {
                return;
            }

            int factor = 1;
            SlotEntry sig;
            int rand;
            // Both branches build the same signal and raise frameTime. Only direction 1 also
            // shakes the screen.
            if (direction == 1) {
                factor = 1;
                GameManager.getInstance().engine.startShake(0, factor);
                sig = new SlotEntry((short) 0, null, this);
                // frameTime rises by 20 per contact while it is below 200, so from 0 it stops at
                // 200. From 190 it reaches 210.
                if (this.frameTime < 200) {
                    this.frameTime += 20;
                }
            } else {
                sig = new SlotEntry((short) 0, null, this);
                if (this.frameTime < 200) {
                    this.frameTime += 20;
                }
            }

            rand = Rng.nextInt(0, 100);
            // rank works as a percent chance: rank 30 passes on rolls below 30.
            if (rand < this.rank) {
                mainActor.addEffect(this.overlay);
            }

            other.handleInput(sig);
        }
    }

    public final void onReset() {
    }

    /**
     * Final override that only delegates, so subclasses cannot change how damage is applied.
     */
    public final void applyDamage(byte kind, int amount, Actor source) {
        super.applyDamage(kind, amount, source);
    }
}
