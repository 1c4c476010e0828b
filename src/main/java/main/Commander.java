/*
 * Runs a boss-like unit whose behaviour depends on weightClass. With weightClass 0 it owns two
 * minions built in setup, draws itself without a health bar and picks from strikes, a dash, a
 * teleport strike and a summon. With weightClass 1 it only strikes or closes in now and then.
 * think chooses actions on a timer. The chosen action sets a facing value, and updateState then
 * advances it as a state machine: it ends each state when its sequence finishes, and it drives the
 * knockdown, death and summoning states. setFacing fetches the target lazily and puts the unit
 * back in mode 0 and unlocks it whenever the state returns to 0. dispose releases the minions.
 */
package main;

import app.data.GameData;
import app.entity.Entity;
import app.menu.GameScene;
import app.util.Rng;
import game.fight.TextRenderer;

import javax.microedition.lcdui.Graphics;

public final class Commander extends BattleUnit {
    /**
     * Created only when weightClass is 0. Every path that reads it (chooseAction and state 24) is
     * reached only from weightClass 0 branches.
     */
    private BattleUnit[] minions;
    /**
     * Middle band between the sight box and chaseRangeX that think uses for weightClass 0.
     */
    private int chaseRange;

    public Commander(short typeId, String label, String name, long maxHealth, short maxArmor, short attack, short defense, short critDamage, short luck, byte weightClass, byte spriteId, byte spriteLevel, short walkSpeed, long experience, byte team, short rank, byte unused, short startW, short[] animRows, short[] animDefs) {
        super(typeId, label, name, maxHealth, maxArmor, attack, defense, critDamage, luck, weightClass, spriteId, spriteLevel, walkSpeed, experience, team, rank, unused, startW, animRows, animDefs);
        this.chaseRange = 200;
    }

    public final void setup(byte kind, short x, short y, short width, short height) {
        // super.setup runs first, so the table, ranges and odds set below replace anything it
        // assigned.
        super.setup(kind, x, y, width, height);
        this.animTable = new byte[][]{new byte[]{0, 1}, new byte[]{1, 1}, new byte[]{0, 0}, new byte[]{0, 1}, new byte[]{0, 1}, new byte[]{3, 0}, new byte[]{3, 0}, new byte[]{4, 0}, new byte[]{5, 0}, new byte[]{6, 0}, new byte[]{5, 1}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{2, 0}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{8, 0}, new byte[]{9, 0}, new byte[]{10, 0}, new byte[]{11, 0}, new byte[]{12, 0}, new byte[]{13, 0}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{0, 0}};
        // Sight box 50 by 100 and outer range 400. The 200 of chaseRange lies between them.
        this.setRanges((short) 50, (short) 100, (short) 400, (short) 200);
        // Follow-up threshold 70 and chase odds 10.
        this.setCombatStats(50, 0, 70, 10);
        this.setMode((byte) 0);
        if (this.weightClass == 0) {
            // Each minion is built from actor type 8 at the commander's own position and kept in
            // state 11 until state 24 brings it into play.
            this.minions = new BattleUnit[2];

            for(int i = 0; i < this.minions.length; ++i) {
                this.minions[i] = (BattleUnit)GameData.getInstance().buildActor((short)8);
                this.minions[i].setup(kind, x, y, width, height);
                this.minions[i].setFacing((byte)11);
            }
        }

    }

    /**
     * For weightClass 0 this draws only the label and the current frame, with no health bar.
     */
    public final void paint(Graphics g, int x, int y) {
        if (this.weightClass == 0) {
            // This returns while hidden, so the body blinks along with visible during hurt and
            // death effects.
            if (!this.visible) {
                return;
            }

            TextRenderer.drawOutlinedString(g, this.label, 16777215, 0, x, y - this.height / 2 - TextRenderer.fontHeight, Graphics.TOP | Graphics.HCENTER);
            // The frame is drawn half the unit's height lower than the label anchor.
            y += this.getHeight() / 2;
            // Kind 4 draws the frame with transform 2 and any other kind with 0, so the sprite
            // faces the way it moves.
            this.map.getFrame(this.sequence, this.frame).paint(g, x, y, (byte)(this.kind == 4 ? 2 : 0));
        } else {
            super.paint(g, x, y);
        }

    }

    /**
     * Disposes each minion before dropping the array.
     */
    public final void dispose() {
        super.dispose();
        if (this.minions != null) {
            for(int i = 0; i < this.minions.length; ++i) {
                this.minions[i].dispose();
                this.minions[i] = null;
            }

            this.minions = null;
        }
    }

    public final void strike() {
        // This sets the state before turning to face the target. Chaser.strike does it in the
        // opposite order and also stops movement.
        this.setFacing((byte) 13);
        this.faceTarget();
    }

    /**
     * Every state change goes through here, so target is filled in before any AI code reads it.
     */
    public final void setFacing(byte facing) {
        if (this.target == null) {
            this.target = GameScene.getInstance().getPlayer();
        }

        super.setFacing(facing);
        // Returning to state 0 also clears mode and releases the lock taken by the dash and the
        // recovery states.
        if (facing == 0) {
            this.mode = 0;
            this.unlock(false);
        }

    }

    /**
     * Advances the current state once it has finished, then applies the airborne walking swap and
     * the effect blink.
     */
    public final void updateState(int elapsed) {
        switch (this.getFacing()) {
            // A landing ends state 4 and plays state 12, which then returns to 0.
            case 4:
                if (!this.airborne) {
                    this.jumpCount = 0;
                    this.setFacing((byte) 12);
                }
                break;
            // After a reel, the unit either goes into its resume state or returns to 0. Resuming
            // into 7 throws it backwards with speed -4 while airborne.
            case 5:
                if (this.isSequenceEnded()) {
                    this.setFacing(this.getResumeState());
                    if (this.getFacing() == 7) {
                        this.movingX = true;
                        this.speedX = -4;
                        this.step = 0;
                        this.airborne = true;
                    } else {
                        this.setFacing((byte) 0);
                    }
                }
                break;
            // Knockdown chain: 6 leads to 7 (airborne), a landing leads to 8 (sliding) and the end
            // of the slide leads to 9 (getting up) or to 10 (dying).
            case 6:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 7);
                }
                break;
            case 7:
                if (!this.airborne) {
                    this.setFacing((byte) 8);
                }
                break;
            // The slide loses 2 speed per call until it stops. Starting at -4, it goes to -2 and
            // then to 0.
            case 8:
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
                    if (this.getHealth() <= 0L) {
                        this.setFacing((byte) 10);
                        this.onDefeat();
                    } else {
                        this.setFacing((byte) 9);
                        this.lock();
                    }
                }
                break;
            // When getting up ends, weightClass 0 picks a counter while locked. Rolls 1 to 29
            // strike, 31 to 59 dash and 61 to 99 teleport, while 0, 30 and 60 choose nothing on
            // that call.
            case 9:
                if (this.isSequenceEnded()) {
                    if (this.weightClass == 0) {
                        this.lock();
                        int rand = Rng.nextInt(0, 100);
                        if (rand > 0 && rand < 30) {
                            this.strike();
                        } else if (rand > 30 && rand < 60) {
                            this.chooseAction(0);
                        } else if (rand > 60 && rand < 100) {
                            this.chooseAction(1);
                        }

                    } else {
                        this.setFacing((byte) 0);
                    }
                }
                break;
            case 10:
                // blink while dying, then switch to the dead state
                this.blinkTimer += elapsed;
                this.invulnTimer += elapsed;
                if (this.blinkTimer >= 100) {
                    this.blinkTimer = 0;
                    this.visible = !this.visible;
                }

                // invulnTimer is added to on every call here, so the unit vanishes and goes into
                // state 11 just after 1000.
                if (this.invulnTimer > 1000) {
                    this.visible = false;
                    this.setFacing((byte) 11);
                }
                break;
            case 11:
            default:
                break;
            // Shared ending states: each returns to 0 once its sequence finishes.
            case 12:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                }
                break;
            case 13:
                if (this.getFrame() < 4) {
                    this.movingX = true;
                    // The strike slides at 8, 6, 4 and then 2 over frames 0 to 3, and stops from
                    // frame 4 on.
                    this.speedX = (short)(8 - this.getFrame() * 2);
                } else {
                    this.movingX = false;
                    this.speedX = 0;
                }

                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.approachTarget();
                }
                break;
            // States 14 to 16 each count one more hit. State 17 clears the count.
            case 14:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                }
                break;
            case 15:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                }
                break;
            case 16:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    ++this.hitCount;
                }
                break;
            case 17:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.comboCounter = 0;
                    this.hitCount = 0;
                }
                break;
            // The dash moves at speed 40 only during frames 6 to 9. When it ends, followUp decides
            // what comes next.
            case 20:
                if (this.getFrame() > 5 && this.getFrame() < 10) {
                    this.movingX = true;
                    this.speedX = 40;
                } else {
                    this.movingX = false;
                    this.speedX = 0;
                }

                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.followUp();
                }
                break;
            case 21:
                if (this.isSequenceEnded()) {
                    Entity player = GameScene.getInstance().getPlayer();
                    // Rng.nextInt(0, 2) picks one of the two strikes.
                    if (player.getKind() == 3) {
                        // The unit moves 40 to the player's +x side when the player has kind 3,
                        // and 40 to the -x side when it has kind 4. Other kinds leave it in place.
                        this.setPosition((short)(player.getX() + 40), this.getY(), this.getZ());
                    } else if (player.getKind() == 4) {
                        this.setPosition((short)(player.getX() - 40), this.getY(), this.getZ());
                    }

                    this.faceTarget();
                    int rand = Rng.nextInt(0, 2);
                    if (rand == 0) {
                        this.setFacing((byte) 22);
                    } else {
                        this.setFacing((byte) 23);
                    }
                }
                break;
            case 22:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.followUp();
                }
                break;
            case 23:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                    this.followUp();
                }
                break;
            // When the summon ends, the minions appear 40 to each side on this unit's layer and
            // play state 25 along with it.
            case 24:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 25);

                    for(int i = 0; i < this.minions.length; ++i) {
                        if (i == 0) {
                            this.minions[i].setPosition((short)(this.getX() + 40), this.getY(), this.getZ());
                        } else {
                            this.minions[i].setPosition((short)(this.getX() - 40), this.getY(), this.getZ());
                        }

                        this.minions[i].setCollisionLayer(this.getCollisionLayer());
                        // The minion is removed before it is added, so a minion still on the layer
                        // is not added twice.
                        this.getCollisionLayer().removeActor(this.minions[i]);
                        this.getCollisionLayer().addActor(this.minions[i]);
                        this.minions[i].resetTimers();
                        this.minions[i].setFacing((byte) 25);
                    }
                }
                break;
            case 25:
                if (this.isSequenceEnded()) {
                    this.setFacing((byte) 0);
                }
        }

        // While airborne with a positive step, the idle states are swapped for the walking state.
        if (this.airborne && this.step > 0 && (this.getFacing() == 0 || this.getFacing() == 1)) {
            this.setFacing((byte) 4);
        }

        // Dying and dead units manage visible themselves, so the effect blink is skipped for
        // them.
        if (this.getFacing() != 10 && this.getFacing() != 11) {
            // While primary effect type 2 is active, the unit blinks every 100 of elapsed time.
            // Otherwise it is kept visible.
            if (this.getPrimaryEffectType() == 2) {
                this.blinkTimer += elapsed;
                if (this.blinkTimer >= 100) {
                    this.blinkTimer = 0;
                    this.visible = !this.visible;
                }
            } else {
                this.blinkTimer = 0;
                this.visible = true;
            }
        }

    }

    /**
     * Returns false when tertiary effect type 5 overrides the choice with a 50/50 strike or hold.
     * Otherwise it starts 0 (dash, locked), 1 (teleport strike) or 2 (summon) and turns to the
     * target.
     */
    private boolean chooseAction(int rand) {
        if (this.getTertiaryEffectType() == 5) {
            rand = Rng.nextInt(0, 100);
            if (rand > 0 && rand < 50) {
                this.strike();
            } else {
                this.hold();
            }

            return false;
        } else {
            boolean anyActive;
            if (rand == 0) {
                this.setFacing((byte) 20);
                this.lock();
            } else {
                if (rand == 1) {
                    this.setFacing((byte) 21);
                }

                // When any minion is still active, no state is set, but the unit still faces the
                // target and the call returns true.
                if (rand == 2) {
                    anyActive = false;

                    // summon the minions only when none of them is still in play
                    for(int i = 0; i < this.minions.length; ++i) {
                        if (this.minions[i].getFacing() != 11) {
                            anyActive = true;
                            break;
                        }
                    }

                    if (!anyActive) {
                        this.setFacing((byte) 24);
                    }
                }
            }

            this.faceTarget();
            return true;
        }
    }

    /**
     * Runs the per-tick steering for the current mode, then the decision for this unit's
     * weightClass.
     */
    public final void think(int elapsed) {
        switch (this.mode) {
            case 1:
                this.moveTowardTarget();
                break;
            case 2:
                this.hold();
                break;
            case 3:
                this.stall();
                break;
            case 4:
                this.pursue();
        }

        if (this.weightClass == 0) {
            // BattleUnit.onTick advances thinkTimer before it calls think.
            if (this.thinkTimer >= 1000) {
                this.thinkTimer = 0;
                int rand;
                if (this.isInRange(this.target)) {
                    rand = Rng.nextInt(0, 100);
                    // The bands depend on attackChance (always 50): 1-49 strike, 51-59 summon,
                    // 61-64 dash, and any other value approaches.
                    if (rand > 0 && rand < this.attackChance) {
                        this.strike();
                    } else if (rand > this.attackChance && rand < this.attackChance + 10) {
                        this.chooseAction(2);
                    } else if (rand > this.attackChance + 10 && rand < this.attackChance + 15) {
                        this.approachTarget();
                        this.chooseAction(0);
                    } else {
                        this.approachTarget();
                    }
                } else if (Math.abs(this.target.getX() - this.getX()) <= this.chaseRange && Math.abs(this.target.getY() - this.getY()) <= this.sightY) {
                    rand = Rng.nextInt(0, 100);
                    if (rand > 0 && rand < 10) {
                        this.chooseAction(0);
                    } else if (rand > 10 && rand < 30) {
                        this.chooseAction(1);
                    } else if (rand > 30 && rand < 50) {
                        this.chooseAction(2);
                    } else if (rand > 50 && rand < 90) {
                        this.attack();
                    } else {
                        this.setMode((byte) 0);
                        this.faceTarget();
                    }
                } else if (Math.abs(this.target.getX() - this.getX()) <= this.chaseRangeX && Math.abs(this.target.getY() - this.getY()) <= this.sightY) {
                    rand = Rng.nextInt(0, 100);
                    if (rand > 0 && rand < 10) {
                        this.chooseAction(0);
                    } else if (rand > 10 && rand < 50) {
                        this.chooseAction(1);
                    } else if (rand > 50 && rand < this.attackChance + 10) {
                        this.chooseAction(2);
                    } else if (rand > 60 && rand < this.attackChance + 40) {
                        this.attack();
                    } else {
                        this.setMode((byte) 0);
                        this.faceTarget();
                    }
                } else {
                    rand = Rng.nextInt(0, 100);
                    // With retreatChance 10, only rolls 1 to 9 restart chase.
                    if (rand > 0 && rand < this.retreatChance) {
                        this.chase();
                    } else {
                        this.setMode((byte) 0);
                        this.faceTarget();
                    }
                }
            }
        } else if (this.weightClass == 1) {
            if (this.isInRange(this.target)) {
                int rand = Rng.nextInt(0, 100);
                if (rand > 0 && rand < 5) {
                    this.strike();
                } else {
                    this.faceTarget();
                }
            } else if (Math.abs(this.target.getX() - this.getX()) <= this.chaseRangeX && Math.abs(this.target.getY() - this.getY()) <= this.sightY) {
                int rand = Rng.nextInt(0, 100);
                if (rand > 0 && rand < 10) {
                    this.attack();
                }
            }
        }

    }

    /**
     * Runs after a dash or a teleport strike ends, once setFacing(0) has already cleared the mode.
     */
    private void followUp() {
        int rand;
        // If the target is reeling (facing 5), the unit keeps up the pressure with another strike.
        // Otherwise it closes in again.
        if (this.target.getFacing() == 5) {
            this.faceTarget();
            this.setFacing((byte) 13);
        } else {
            rand = Rng.nextInt(0, 100);
            this.approachTarget();
        }

    }
}
