/*
 * Runs the player-controlled unit. Its stats come from its level through polynomial formulas. Each
 * tick, key state read through GameManager becomes jumps, move commands, combo states or a burst
 * attack. It also keeps experience, skill points and prestige, and announces each gain through
 * GameScene.showMessage. Each hero owns ten HitEffect damage popups and two slash actors, all
 * built in onReset, plus one main task and three side-task slots that update and countDefeat
 * forward to. setup must run before sideTasks is used, onReset must run before the effects or
 * slash actors are touched, and releaseResources tears both down again. save and load share one
 * fixed binary layout that must change together.
 */
package main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.data.GameData;
import app.entity.Entity;
import app.slots.SlotEntry;
import app.graphics.SpriteSheet;
import app.util.Rng;
import app.menu.GameScene;
import app.data.CharacterRecord;

public final class Hero extends Unit {
    /**
     * Reputation total. Only addPrestige raises it, and save and load carry it across sessions.
     */
    private long prestige = 0L;
    /**
     * Experience needed for the next level. restoreBase recomputes it from the level, and addExp
     * subtracts it on each level gained.
     */
    private long expNeeded;
    /**
     * Started at step 0 when the facing state becomes 12, or at the current jump count by the
     * first jump. onReset creates it and releaseResources nulls it.
     */
    private Actor slashEffectA;
    /**
     * Started by the second jump, the one made in the air.
     */
    private Actor slashEffectB;
    /**
     * Ten damage popups created in onReset. applyDamage borrows the first inactive one, so an
     * eleventh hit while ten are still rising shows no number.
     */
    private HitEffect[] effects;
    /**
     * Task accepted through setMainTask or restored by load; save writes its id without a null
     * check.
     */
    private CharacterRecord mainTask;
    /**
     * Three slots, kept packed at the front by removeSideTask and submitSideTask; addSideTask
     * fills the first empty one.
     */
    private CharacterRecord[] sideTasks;
    /**
     * Counts update calls while burstAttack is set; at 4 both are cleared.
     */
    private int hitCounter = 0;
    private SpriteSheet equipSprite;
    private SpriteSheet lightSprite;
    /**
     * Raised only through addSkillPoints, which addExp calls once per level gained; stored by save
     * as a short.
     */
    private int skillPoints = 0;
    /**
     * Holds the last level-up text passed to showMessage.
     */
    private String message;
    /**
     * Set by the first attack press; a second press on the ground before the window expires turns
     * into burstAttack.
     */
    private boolean attackPending = false;
    /** Set by a double press of down while on the ground; it lasts 4 updates. */
    boolean burstAttack = false;
    /**
     * Milliseconds since the first attack press, built from the dt values passed to onTick.
     */
    private int pendingTicks = 0;
    
    static {
        final int[] colors = { 16110333, 11965944, 8282822, 4465538, 590659, 590659, 590659 };
    }
    
    /**
     * Passes the type's template stats straight to Unit; the hero's per-level values replace them
     * later through restoreBase.
     */
    public Hero(final short typeId, final String label, final String name, final long maxHealth, final short maxArmor, final short attack, final short defense, final short critDamage, final short luck, final byte weightClass, final byte spriteId, final byte spriteLevel, final short walkSpeed, final long experience, final byte team, final short rank, final byte unused, final short startW, final short[] animRows, final short[] animDefs) {
        super(typeId, label, name, maxHealth, maxArmor, attack, defense, critDamage, luck, weightClass, spriteId, spriteLevel, walkSpeed, experience, team, rank, unused, startW, animRows, animDefs);
    }
    
    /**
     * Installs the hero's animation and hit-box tables, sets kind 3, then lets Unit.setup place
     * the hero. After that the level is forced to 10 and the three side-task slots are created.
     */
    public final void setup(final byte kind, final short x, final short y, final short width, final short height) {
        final byte[][] animTable = { { 0, 1 }, { 1, 1 }, { 2, 0 }, { 3, 1 }, { 4, 1 }, { 5, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 }, { 8, 0 }, { 7, 1 }, { 0, 0 }, { 9, 0 }, { 10, 0 }, { 11, 0 }, { 12, 0 }, { 13, 0 }, { 14, 0 }, { 0, 0 }, { 0, 0 }, { 20, 0 }, { 15, 0 }, { 16, 0 }, { 17, 0 }, { 19, 0 }, { 22, 0 }, { 24, 0 }, { 24, 0 }, { 24, 0 }, { 23, 0 }, { 21, 0 } };
        final short[][][] hitBoxes = { null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null };
        // The table has 31 rows of two bytes, indexed by animation state.
        this.animTable = animTable;
        this.hitBoxes = hitBoxes;
        this.setKind((byte)3);
        super.setup(kind, x, y, width, height);
        this.level = 10;
        // At level 10 this gives 10*10*30 = 3000; the next restoreBase replaces it with the cubic
        // formula.
        this.expNeeded = this.level * this.level * 30;
        // Every loop over sideTasks except hasTask dereferences this array, so setup must come
        // before update, countDefeat, the side-task methods, save and load.
        this.sideTasks = new CharacterRecord[3];
    }
    
    /**
     * A level change rebuilds the base stats, then refills health and armor to the new maxima.
     * That refill is why load sets health and armor after calling this.
     */
    public final void setLevel(final byte level) {
        super.setLevel(level);
        this.restoreBase();
        this.setHealth(this.getMaxHealth());
        this.setArmor(this.getMaxArmorValue());
    }
    
    public final void restoreBase() {
        // Integer maths on the level, e.g. level 1 gives (25-25+3000)/10 = 300 and level 10 gives
        // (2500-250+3000)/10 = 525.
        this.setBaseMaxHealth((long)((25 * this.level * this.level - 25 * this.level + 3000) / 10));
        // Level 10 gives 100-10+100 = 190.
        this.setBaseMaxArmor((short)(this.level * this.level - this.level + 100));
        // Level 10 gives (500-50+100)/10 = 55; level 1 gives 10.
        this.setBaseAttack((short)((5 * this.level * this.level - 5 * this.level + 100) / 10));
        // Level 10 gives (500-50+600)/10 = 105; level 1 gives 60.
        this.setBaseDefense((short)((5 * this.level * this.level - 5 * this.level + 600) / 10));
        // Level 10 gives 368; luck below gives 18 at level 10 and 0 at level 1.
        this.setBaseCritDamage((short)(2 * this.level + 348));
        this.setBaseLuck((short)(2 * this.level - 2));
        // Cubic growth, e.g. level 1 needs (100+75-25)/10 = 15 and level 10 needs
        // (100000+7500-250)/10 = 10725. At level 99 the product stays within int range.
        this.expNeeded = (100 * this.level * this.level * this.level + 75 * this.level * this.level - 25 * this.level) / 10;
        // Unit.restoreBase runs after all six base values and the threshold are set, so it sees
        // the new numbers.
        super.restoreBase();
    }
    
    /**
     * The amount is added unchecked, so a negative value lowers the total; the message shows the
     * amount as passed.
     */
    public final void addSkillPoints(final int amount) {
        this.skillPoints += amount;
        GameScene.getInstance().showMessage("\u0110i\u1ec3m k\u1ef9 n\u0103ng+" + amount);
    }
    
    /**
     * Worked case: at level 1 (needs 15), adding 40 leaves 25 after one pass. The new level 2
     * needs (800+300-50)/10 = 105, so the loop ends with one level and one skill point gained.
     */
    public final void addExp(final long amount) {
        // Zero or negative amounts return before any message is shown.
        if (amount <= 0L) {
            return;
        }
        // At level 99 or above the amount is dropped and experience is zeroed, but the experience
        // message below still shows the amount.
        if (this.getLevel() < 99) {
            this.setExperience(this.getExperience() + amount);
            boolean leveledUp = false;
            while (this.getExperience() >= this.expNeeded) {
                // expNeeded is read again on each pass because setLevel calls restoreBase, which
                // raises the threshold for the new level.
                this.setExperience(this.getExperience() - this.expNeeded);
                // setLevel also refills health and armor, so each level gained heals fully.
                this.setLevel((byte)(this.getLevel() + 1));
                leveledUp = true;
                this.addSkillPoints(1);
                GameScene.getInstance().showMessage(this.message = "C\u1ea5p \u0111\u1ed9+1");
            }
            if (leveledUp) {
                // The hit pause starts only once, even when several levels are gained in one call.
                GameScene.getInstance().startHitPause(200);
            }
        }
        else {
            this.setExperience(0L);
        }
        GameScene.getInstance().showMessage("Kinh Nghi\u1ec7m+" + amount);
    }
    
    /**
     * After Unit changes the state, entering state 12 restarts slashEffectA at step 0. Any
     * requested state below 20 also lifts the lock.
     */
    public final void setFacing(final byte dir) {
        super.setFacing(dir);
        if (this.getFacing() == 12) {
            this.slashEffectA.start(0);
        }
        if (dir < 20) {
            this.unlock(false);
        }
    }
    
    /**
     * Two-step jump: the first call launches the first jump, the second call launches the air
     * jump, and further calls do nothing until jumpCount is reset elsewhere. Starting while
     * already airborne skips directly to the second counter value.
     */
    public final void jump() {
        if (this.jumpCount == 0) {
            if (this.airborne) {
                this.jumpCount = 1;
            }
            this.slashEffectA.start(this.jumpCount);
            // Both jumps move the pending vertical offset up by 40 and set an upward step.
            this.pendingY -= 40;
            // Tertiary effect type 4 halves the launch speed.
            if (this.getTertiaryEffectType() == 4) {
                this.step = (short)(-Unit.UNIT_SPEED / 2);
            }
            else {
                this.step = (short)(-Unit.UNIT_SPEED);
            }
            this.airborne = true;
            // State 2 marks the first jump; the air jump below uses state 3.
            this.setFacing((byte)2);
            ++this.jumpCount;
        }
        else if (this.jumpCount == 1) {
            this.slashEffectB.start(this.jumpCount);
            this.pendingY -= 40;
            if (this.getTertiaryEffectType() == 4) {
                this.step = (short)(-Unit.UNIT_SPEED / 2);
            }
            else {
                this.step = (short)(-Unit.UNIT_SPEED);
            }
            this.airborne = true;
            this.setFacing((byte)3);
            ++this.jumpCount;
        }
    }
    
    /**
     * Unit.update runs first and its result is returned unchanged. The burst attack then ages by
     * one call, and each task receives the same ticks.
     */
    public final boolean update(final int ticks) {
        boolean handled = super.update(ticks);
        if (this.burstAttack) {
            ++this.hitCounter;
            if (this.hitCounter >= 4) {
                this.hitCounter = 0;
                this.burstAttack = false;
            }
        }
        // An empty side slot is skipped, so released tasks do not break the loop.
        if (this.mainTask != null) {
            this.mainTask.update(ticks);
        }
        for (int i = 0; i < this.sideTasks.length; ++i) {
            if (this.sideTasks[i] != null) {
                this.sideTasks[i].update(ticks);
            }
        }
        return handled;
    }
    
    public final void onCommand(final int cmd) {
        super.onCommand(cmd);
    }
    
    /**
     * Only states 0 to 4 read the full key set. States 13 to 17, which startCombo enters, check
     * just the skill keys, so a combo can chain while a hit plays. Other states ignore input.
     */
    public final void onTick(final int dt) {
        switch (this.getFacing()) {
            case 0:
            case 1:
            case 2:
            case 3:
            // Keys are tried in a fixed order: skill keys first, then jump, then attack, then the
            // two held direction keys. The first match wins for this tick.
            case 4: {
                this.addCombo(dt);
                if (!this.handleSkillKeys()) {
                    if (GameManager.wasPressed(16448)) {
                        this.jump();
                    }
                    else if (GameManager.wasPressed(36864)) {
                        // A second press within the pending window triggers the burst attack
                        if (this.attackPending) {
                            if (!this.airborne) {
                                this.burstAttack = true;
                                this.pendingTicks = 0;
                                this.attackPending = false;
                            }
                        }
                        else {
                            this.attackPending = true;
                        }
                    }
                    else if (GameManager.isHeld(65792)) {
                        // Tertiary effect type 7 swaps which command the two direction keys send;
                        // the same swap appears in handleSkillKeys.
                        if (this.getTertiaryEffectType() != 7) {
                            super.onCommand(3);
                        }
                        else {
                            super.onCommand(4);
                        }
                    }
                    else if (GameManager.isHeld(132096)) {
                        if (this.getTertiaryEffectType() == 7) {
                            super.onCommand(3);
                        }
                        else {
                            super.onCommand(4);
                        }
                    }
                }
                // When standing on the ground in state 1, releasing the direction key that matches
                // the current kind, or holding the attack key, returns to state 0. Under effect 7
                // the kind that each key matches is swapped.
                if (!this.airborne && this.getFacing() == 1) {
                    if (!GameManager.isHeld(65792)) {
                        if (this.getTertiaryEffectType() == 7) {
                            if (this.getKind() == 4) {
                                this.airborne = false;
                                this.setFacing((byte)0);
                            }
                        }
                        else if (this.getKind() == 3) {
                            this.airborne = false;
                            this.setFacing((byte)0);
                        }
                    }
                    if (!GameManager.isHeld(132096)) {
                        if (this.getTertiaryEffectType() == 7) {
                            if (this.getKind() == 3) {
                                this.airborne = false;
                                this.setFacing((byte)0);
                            }
                        }
                        else if (this.getKind() == 4) {
                            this.airborne = false;
                            this.setFacing((byte)0);
                        }
                    }
                    // Holding the attack key also stops the walk.
                    if (GameManager.isHeld(36864)) {
                        this.airborne = false;
                        this.setFacing((byte)0);
                    }
                }
                // The pending press expires once more than 1000 ms have gathered. With dt 50 that
                // takes 21 ticks, since 20 ticks reach exactly 1000.
                if (this.attackPending) {
                    this.pendingTicks += dt;
                    if (this.pendingTicks > 1000) {
                        this.pendingTicks = 0;
                        this.attackPending = false;
                    }
                    break;
                }
                break;
            }
            case 13:
            case 14:
            case 15:
            case 16:
            case 17: {
                // Its result is ignored here; it matters only in states 0 to 4.
                this.handleSkillKeys();
                break;
            }
        }
    }
    
    /**
     * Returns true when a skill key took this tick. In map group 0 the skill key only resets the
     * scene state and returns false, so onTick goes on to test the other keys.
     */
    private boolean handleSkillKeys() {
        if (GameManager.isHeld(262656)) {
            // The strike power is taken from the current attack before any combo state starts.
            this.setStrikePower(this.getAttack());
            // In the air the combo and hit counters are cleared and state 16 starts. On the ground
            // hitCount picks one of states 13 to 17.
            if (this.airborne) {
                if (GameScene.getInstance().getMapGroup() == 0) {
                    GameScene.getInstance().resetState();
                    return false;
                }
                this.comboCounter = 0;
                this.hitCount = 0;
                this.setFacing((byte)16);
            }
            else {
                if (GameScene.getInstance().getMapGroup() == 0) {
                    GameScene.getInstance().resetState();
                    return false;
                }
                // hitCount values 0 to 4 map to combo indexes 0 to 4; any other value starts no
                // combo, yet the method still returns true.
                switch (this.hitCount) {
                    case 0: {
                        this.startCombo(0);
                        break;
                    }
                    case 1: {
                        this.startCombo(1);
                        break;
                    }
                    case 2: {
                        this.startCombo(2);
                        break;
                    }
                    case 3: {
                        this.startCombo(3);
                        break;
                    }
                    case 4: {
                        this.startCombo(4);
                        break;
                    }
                }
            }
            GameScene.getInstance().resetState();
            return true;
        }
        // These two keys jump and also send a move command, so a jump can carry sideways.
        if (GameManager.wasPressed(32)) {
            this.jump();
            if (this.getTertiaryEffectType() == 7) {
                super.onCommand(4);
            }
            else {
                super.onCommand(3);
            }
            return true;
        }
        if (GameManager.wasPressed(128)) {
            this.jump();
            if (this.getTertiaryEffectType() == 7) {
                super.onCommand(3);
            }
            else {
                super.onCommand(4);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Index 0 gives state 13 and index 4 gives state 17.
     */
    private void startCombo(final int index) {
        this.setFacing((byte)(13 + index));
    }
    
    /**
     * Draws the equipment layer, then the light layer for sequences 10 to 14, then Unit's own
     * drawing on top. Both layers are anchored half the hero's height below cy.
     */
    public final void paint(final Graphics g, final int cx, final int cy) {
        if (!this.visible) {
            return;
        }
        byte flip = 0;
        // Kind 3 draws with transform flag 2; other kinds draw untransformed.
        if (this.kind == 3) {
            flip = 2;
        }
        this.equipSprite.getFrame(this.sequence, this.frame).paint(g, cx, cy + this.getHeight() / 2, flip);
        // The light sheet holds five sequences, so sequence 12 draws light sequence 2.
        if (this.sequence > 9 && this.sequence < 15) {
            this.lightSprite.getFrame(this.sequence - 10, this.frame).paint(g, cx, cy + this.getHeight() / 2, flip);
        }
        super.paint(g, cx, cy);
    }
    
    public final long getPrestige() {
        return this.prestige;
    }
    
    public final int getSkillPoints() {
        return this.skillPoints;
    }
    
    /**
     * The hero's slot in SpriteCache2, which a map change keeps.
     */
    public final int getSpriteIndex() {
        // For example, spriteId 4 at spriteLevel 2 gives 4 + 60 = 64.
        return this.spriteId + 30 * this.spriteLevel;
    }

    /**
     * Back to standing, unlocked and with no combo, as on entering a map.
     */
    public final void resetState() {
        this.setFacing((byte)0);
        this.unlock(false);
        this.hitCount = 0;
        this.comboCounter = 0;
    }

    public final long getExpNeeded() {
        return this.expNeeded;
    }
    
    /**
     * Does nothing; releaseResources does the teardown and calls Unit.dispose itself.
     */
    public final void dispose() {
    }
    
    /**
     * Releases the effects and tasks owned by this hero. sideTasks is left null afterwards, so
     * update, save and the task methods must not run again until setup is called.
     */
    public final void releaseResources() {
        // Unit's dispose runs first, then the popups, both slash actors and every task are
        // released.
        super.dispose();
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                this.effects[i].dispose();
                this.effects[i] = null;
            }
            this.effects = null;
        }
        if (this.slashEffectA != null) {
            this.slashEffectA.dispose();
            this.slashEffectA = null;
        }
        if (this.slashEffectB != null) {
            this.slashEffectB.dispose();
            this.slashEffectB = null;
        }
        if (this.mainTask != null) {
            this.mainTask.release();
            this.mainTask = null;
        }
        for (int i = 0; i < this.sideTasks.length; ++i) {
            if (this.sideTasks[i] != null) {
                this.sideTasks[i].release();
                this.sideTasks[i] = null;
            }
        }
        this.sideTasks = null;
    }
    
    /**
     * Rebuilds the owned actors whenever Unit resets. It creates ten hidden-off, disabled popups
     * and two slash actors on effect sprite (1, 0), all on the hero's collision layer, then loads
     * equipment sprite 0 and the light sprite.
     */
    public final void onReset() {
        super.onReset();
        this.effects = new HitEffect[10];
        for (int i = 0; i < this.effects.length; ++i) {
            this.effects[i] = new HitEffect(this, false, false);
            this.effects[i].setCollisionLayer(this.getLayer());
            this.effects[i].setHidden(false);
            this.effects[i].setEnabled(false);
        }
        this.slashEffectA = new Actor(this, false, false);
        this.slashEffectA.setSprite((byte)1, (byte)0);
        this.slashEffectA.setMap(SpriteCache2.getEffectSprite((byte)1, (byte)0));
        this.slashEffectA.setCollisionLayer(this.getLayer());
        this.slashEffectA.setHidden(false);
        this.slashEffectA.setEnabled(false);
        this.slashEffectB = new Actor(this, false, false);
        this.slashEffectB.setSprite((byte)1, (byte)0);
        this.slashEffectB.setMap(SpriteCache2.getEffectSprite((byte)1, (byte)0));
        this.slashEffectB.setCollisionLayer(this.getLayer());
        this.slashEffectB.setHidden(false);
        this.slashEffectB.setEnabled(false);
        this.equipSprite = SpriteCache2.getEquipSprite(0);
        this.lightSprite = SpriteCache2.getLightSprite();
    }
    
    /**
     * setLevel refills stats for level 1, then experience is zeroed. Skill points, prestige and
     * tasks keep their values.
     */
    public final void restart() {
        this.setLevel((byte)1);
        this.setExperience(0L);
    }
    
    /**
     * Only Chaser targets that can act are struck. Collision type 2 sends slot id 5, type 1 sends
     * id 1, and any other type sends id 0.
     */
    public final void onCollide(final Entity other, final int type) {
        if (other instanceof Chaser) {
            final Chaser target = (Chaser)other;
            if (!target.canAct()) {
                return;
            }
            SlotEntry slot;
            if (type == 2) {
                slot = new SlotEntry((short)5, null, this);
                // Each hit adds 20 while frameTime is under 200, so it stops growing below 220.
                if (this.frameTime < 200) {
                    this.frameTime += 20;
                }
            }
            else if (type == 1) {
                slot = new SlotEntry((short)1, null, this);
                if (this.frameTime < 200) {
                    this.frameTime += 20;
                }
            }
            else {
                slot = new SlotEntry((short)0, null, this);
                if (this.frameTime < 200) {
                    this.frameTime += 20;
                }
            }
            // The overlay effect is added when the random roll from 0 to 100 falls below the
            // hero's rank.
            if (Rng.nextInt(0, 100) < this.rank) {
                target.addEffect(this.overlay);
            }
            // The slot carries the hero as its state, which the receiver's handleInput can use as
            // the attacker.
            other.handleInput(slot);
        }
    }
    
    /**
     * Ids 0 and 1 are hits and id 6 is a stagger without damage; any other id only resets the
     * scene state.
     */
    public final void handleInput(final SlotEntry slot) {
        GameScene.getInstance().resetState();
        switch (slot.getId()) {
            case 0:
            case 1: {
                // The slot state must be an app.entity.Actor; its span is the damage passed on.
                final app.entity.Actor attacker = (app.entity.Actor)slot.getState();
                this.applyDamage((byte)0, attacker.getSpan(), attacker);
                // Motion is zeroed first; a fatal hit then sets its own launch values.
                this.step = this.speedX = 0;
                if (this.getHealth() <= 0L) {
                    if (attacker != this) {
                        // The hero takes kind 3 when the attacker is to its left and kind 4
                        // otherwise; a self-hit keeps the kind.
                        if (attacker.getX() < this.getX()) {
                            this.setKind((byte)3);
                        }
                        else {
                            this.setKind((byte)4);
                        }
                    }
                    // A fatal hit enters state 7 with a launch of speedX -8 and step -10.
                    this.setFacing((byte)7);
                    this.airborne = true;
                    this.speedX = -8;
                    this.step = -10;
                    this.airborne = true;
                    this.applyEffect((byte)2, 1000, 0, 0);
                    break;
                }
                // A hit taken while in or resuming state 7 plays state 5 but marks 7 to resume, so
                // the hero keeps falling afterwards.
                if (this.getFacing() == 7 || this.getResumeState() == 7) {
                    this.setFacing((byte)5);
                    this.markResume((byte)7);
                }
                else {
                    this.setFacing((byte)5);
                }
                this.applyEffect((byte)2, 1000, 0, 0);
                break;
            }
            case 6: {
                if (this.getFacing() == 7 || this.getResumeState() == 7) {
                    this.setFacing((byte)5);
                    this.markResume((byte)7);
                }
                else {
                    this.setFacing((byte)5);
                }
                this.step = this.speedX = 0;
                break;
            }
        }
    }
    
    public final void updateState(final int dt) {
        super.updateState(dt);
    }
    
    /**
     * Stops every active popup and both slash actors; inactive ones are left alone.
     */
    public final void updateEffects() {
        for (int i = 0; i < this.effects.length; ++i) {
            if (this.effects[i].active) {
                this.effects[i].stop();
            }
        }
        if (this.slashEffectA.active) {
            this.slashEffectA.stop();
        }
        if (this.slashEffectB.active) {
            this.slashEffectB.stop();
        }
    }
    
    /**
     * Zero or negative amounts return before any message is shown.
     */
    public final void addPrestige(final long amount) {
        if (amount <= 0L) {
            return;
        }
        this.prestige += amount;
        GameScene.getInstance().showMessage("Uy T\u00edn+" + amount);
    }
    
    public final CharacterRecord getMainTask() {
        return this.mainTask;
    }
    
    public final CharacterRecord[] getSideTasks() {
        return this.sideTasks;
    }
    
    /**
     * A task whose state is 2 does not count as held. The null check on sideTasks keeps this
     * usable after releaseResources.
     */
    public final boolean hasTask(final short taskId) {
        boolean found = false;
        boolean foundInSlots = false;
        if (this.mainTask != null && this.mainTask.getId() == taskId && this.mainTask.getState() != 2) {
            found = true;
        }
        if (this.sideTasks != null) {
            for (int i = 0; i < this.sideTasks.length; ++i) {
                if (this.sideTasks[i] != null && this.sideTasks[i].getId() == taskId && this.sideTasks[i].getState() != 2) {
                    foundInSlots = true;
                }
            }
        }
        return found || foundInSlots;
    }
    
    /**
     * Removing a side task shifts the later slots down so filled slots always stay at the front. Only
     * the first match is removed, and submit is not called, unlike submitSideTask.
     */
    public final boolean removeSideTask(final short taskId) {
        boolean removed = false;
        for (int i = 0; i < this.sideTasks.length; ++i) {
            if (this.sideTasks[i] != null && this.sideTasks[i].getId() == taskId) {
                this.sideTasks[i] = null;
                // Shifting keeps the filled slots together, e.g. removing A from [A, B, C] leaves
                // [B, C, null].
                for (int j = i; j < this.sideTasks.length - 1; ++j) {
                    this.sideTasks[j] = this.sideTasks[j + 1];
                }
                this.sideTasks[this.sideTasks.length - 1] = null;
                removed = true;
                break;
            }
        }
        return removed;
    }
    
    /**
     * Looks the task up in GameData, makes this hero its owner and accepts it.
     */
    public final void setMainTask(final short taskId) {
        this.mainTask = GameData.getInstance().getTask(taskId);
        this.mainTask.setOwner(this);
        this.mainTask.accept();
    }
    
    /**
     * Returns false when all three slots are full. No duplicate check is made, so an id already
     * held can take a second slot.
     */
    public final boolean addSideTask(final short taskId) {
        boolean added = false;
        for (int i = 0; i < this.sideTasks.length; ++i) {
            if (this.sideTasks[i] == null) {
                (this.sideTasks[i] = GameData.getInstance().getTask(taskId)).setOwner(this);
                this.sideTasks[i].accept();
                added = true;
                break;
            }
        }
        return added;
    }
    
    public final void acceptMainTask() {
        this.mainTask.accept();
    }
    
    public final void submitMainTask() {
        this.mainTask.submit();
    }
    
    /**
     * Submits only the first matching slot, then closes the gap as removeSideTask does.
     */
    public final boolean submitSideTask(final short taskId) {
        boolean removed = false;
        for (int i = 0; i < this.sideTasks.length; ++i) {
            if (this.sideTasks[i] != null && this.sideTasks[i].getId() == taskId) {
                this.sideTasks[i].submit();
                this.sideTasks[i] = null;
                for (int j = i; j < this.sideTasks.length - 1; ++j) {
                    this.sideTasks[j] = this.sideTasks[j + 1];
                }
                this.sideTasks[this.sideTasks.length - 1] = null;
                removed = true;
                break;
            }
        }
        return removed;
    }
    
    /**
     * The defeated unit's type id goes to the main task and to each filled side slot.
     */
    public final void countDefeat(final Chaser unit) {
        if (this.mainTask != null) {
            this.mainTask.countDefeat(unit.getTypeId());
        }
        for (int i = 0; i < this.sideTasks.length; ++i) {
            if (this.sideTasks[i] != null) {
                this.sideTasks[i].countDefeat(unit.getTypeId());
            }
        }
    }
    
    public final SpriteSheet getEquipSprite() {
        return this.equipSprite;
    }
    
    /**
     * The write order here must match load field for field: level, points, prestige, health,
     * armor, experience, map, position, equip byte, 3 reserved bytes, records, flags, main
     * task, 3 slot IDs. An IOException ends the save and is passed to the caller.
     */
    public final void save(final DataOutputStream dos) throws IOException {
        try {
            dos.writeByte(this.level);
            dos.writeShort(this.skillPoints);
            dos.writeLong(this.prestige);
            dos.writeLong(this.getHealth());
            dos.writeShort(this.getArmor());
            dos.writeLong(this.getExperience());
            dos.writeByte(GameScene.getInstance().getMapGroup());
            dos.writeByte(GameScene.getInstance().getMapLevel());
            dos.writeShort(this.getX());
            dos.writeShort(this.getY());
            // The equipment byte is written as -1 on every save, so load takes the branch that
            // skips the reserved bytes.
            dos.writeByte(-1);
            // Reserved bytes; a failure while writing them is ignored
            try {
                for (int i = 0; i < 3; ++i) {
                    dos.writeByte(-1);
                }
            }
            catch (IOException ex) {}
            // One record per task known to GameData, then one boolean per quest flag. Both counts
            // come from those arrays, so load must see the same lengths.
            final CharacterRecord[] records = GameData.getInstance().getTasks();
            for (int j = 0; j < records.length; ++j) {
                records[j].write(dos);
            }
            final boolean[] flags = Quest.getFlags();
            for (int k = 0; k < flags.length; ++k) {
                dos.writeBoolean(flags[k]);
            }
            // Requires a main task; empty slots are written as -1.
            dos.writeShort(this.mainTask.getId());
            // Exactly three ids follow, one per side slot.
            for (int l = 0; l < this.sideTasks.length; ++l) {
                if (this.sideTasks[l] != null) {
                    dos.writeShort(this.sideTasks[l].getId());
                }
                else {
                    dos.writeShort(-1);
                }
            }
        }
        catch (IOException ex) {
            throw ex;
        }
    }
    
    /**
     * setLevel refills health and armor, so the saved health and armor must be read after it in
     * order to override those values. restoreBase runs again at the end, after the level is final.
     * An IOException, such as the end of a truncated save, is passed to the caller.
     */
    public final void load(final DataInputStream dis) throws IOException {
        try {
            // The level comes first, because setLevel resets health and armor, which are read
            // next.
            this.level = dis.readByte();
            this.setLevel(this.level);
            this.skillPoints = dis.readShort();
            this.prestige = dis.readLong();
            this.setHealth(dis.readLong());
            this.setArmor(dis.readShort());
            this.setExperience(dis.readLong());
            GameScene.getInstance().setMapGroup(dis.readByte());
            GameScene.getInstance().setMapLevel(dis.readByte());
            this.setX(dis.readShort());
            this.setY(dis.readShort());
            final byte equip;
            // Equipment is rebuilt only when the byte is not -1.
            if ((equip = dis.readByte()) != -1) {
                GameData.getInstance().buildEquip((short)equip);
            }
            else {
                // Skip the reserved bytes; a failure while reading them is ignored
                try {
                    for (int j = 0; j < 3; ++j) {
                        dis.readByte();
                    }
                }
                catch (IOException ex) {}
            }
            // Records and flags are read back in the order and counts that save wrote them.
            final CharacterRecord[] records = GameData.getInstance().getTasks();
            for (int k = 0; k < records.length; ++k) {
                records[k].read(dis);
            }
            final boolean[] flags = Quest.getFlags();
            for (int l = 0; l < flags.length; ++l) {
                Quest.setFlag(l, dis.readBoolean());
            }
            (this.mainTask = GameData.getInstance().getTask(dis.readShort())).setOwner(this);
            // An id of -1 clears the slot; any other id is fetched from GameData and given this
            // hero as owner. The tasks are not accepted again.
            for (int i = 0; i < this.sideTasks.length; ++i) {
                final short id;
                if ((id = dis.readShort()) != -1) {
                    (this.sideTasks[i] = GameData.getInstance().getTask(id)).setOwner(this);
                }
                else {
                    this.sideTasks[i] = null;
                }
            }
            // This runs after health and armor are set; restoreBase does not touch them, so the
            // saved values stand.
            this.restoreBase();
        }
        catch (IOException ex) {
            throw ex;
        }
    }
    
    /**
     * The hero cannot act in states 8, 10 or 11, while its primary effect type is 2, or while
     * locked.
     */
    public final boolean canAct() {
        return this.getFacing() != 8 && this.getFacing() != 10 && this.getFacing() != 11 && this.getPrimaryEffectType() != 2 && !this.isLocked();
    }
    
    /**
     * Damage counts only while the scene is running. The scene state is reset in either case.
     */
    public final void applyDamage(final byte crit, final int damage, final app.entity.Actor source) {
        if (GameScene.getInstance().running) {
            // Any damage below 1 is raised to 1, so a zero-damage hit still costs one point.
            final int amount = Math.max(1, damage);
            this.setHealth(this.getHealth() - amount);
            // At zero health or less the hero enters state 7 with a step of -10.
            if (this.getHealth() <= 0L) {
                this.enterState(-1, -10, (byte)7);
            }
            // The first inactive popup is taken; when all ten are busy no number appears.
            HitEffect hitEffect = null;
            for (int i = 0; i < this.effects.length; ++i) {
                if (!this.effects[i].active) {
                    hitEffect = this.effects[i];
                    break;
                }
            }
            if (hitEffect != null) {
                hitEffect.owner = this;
                hitEffect.setHidden(true);
                hitEffect.setEnabled(true);
                hitEffect.reset();
                hitEffect.active = true;
                hitEffect.setRemovable(false);
                hitEffect.setCollisionLayer(hitEffect.owner.getLayer());
                GameManager.getInstance().getEngine().addEntity(hitEffect);
                // Starting at offset 0 lets HitEffect.update float it up from the owner's
                // position.
                hitEffect.offsetY = 0;
                // The popup shows the damage amount as a number, with icon type 0 selecting the
                // minus sign.
                hitEffect.frameIndex = amount;
                String.valueOf(amount);
                hitEffect.iconType = 0;
            }
        }
        GameScene.getInstance().resetState();
    }
}
