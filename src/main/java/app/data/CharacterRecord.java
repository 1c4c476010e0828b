package app.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import main.Hero;

/**
 * One task of the task table (task.arm with its name and reward text from task.ars). Its state is
 * 0 open, 1 accepted, 2 complete (aim reached) and 3 handed in. The aim is to defeat aimCount
 * units of the aimTarget id, or to be raised by a script.
 */
public final class CharacterRecord {

    /**
     * State is 0 to 3 as listed above; only state and aim change after construction, and only they
     * are saved.
     */
    private byte state;
    private short id;
    private String name;
    private String reward;
    private short aimTarget;
    private short aimCount;
    private long experience;
    private boolean mainLine;
    /**
     * Progress towards aimCount; accept and reset set it back to 0.
     */
    private short aim;
    private Hero owner;

    /**
     * giver, receiver, money, level, previous and next describe the task for the table only; the
     * game does not use them.
     */
    public CharacterRecord(byte state, short id, String name, String reward, short giver, short receiver,
            short aimTarget, short aimCount, short money, long experience, short level, short previous,
            boolean mainLine, short next) {
        this.state = state;
        this.id = id;
        this.name = name;
        this.reward = reward;
        this.aimTarget = aimTarget;
        this.aimCount = aimCount;
        this.experience = experience;
        this.mainLine = mainLine;
    }

    public final short getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getReward() {
        return this.reward;
    }

    public final byte getState() {
        return this.state;
    }

    /**
     * True for a main-line task, which the hero holds as his active task.
     */
    public final boolean isMainLine() {
        return this.mainLine;
    }

    public final void setOwner(Hero owner) {
        this.owner = owner;
    }

    public final void reset() {
        this.state = 0;
        this.aim = 0;
    }

    public final void accept() {
        this.state = 1;
        this.aim = 0;
    }

    /**
     * Hands the task in and gives its experience to the owner, once.
     */
    public final void submit() {
        // The guard makes a second submit do nothing, so the experience is never given twice.
        if (this.state != 3) {
            this.state = 3;
            // setOwner must have been called first; after release this line would fail on the null
            // owner.
            this.owner.addExp(this.experience);
        }
    }

    public final void increaseAim() {
        // The count grows in any state, but update below only promotes an accepted task.
        this.aim++;
        update(0);
    }

    /**
     * Counts a defeated unit with this id towards the aim.
     */
    public final void countDefeat(short unitId) {
        if (unitId == this.aimTarget) {
            increaseAim();
        }
    }

    /**
     * An accepted task whose aim is reached becomes complete.
     */
    public final void update(int ticks) {
        // Uses >= so a count that passes aimCount still completes; an aimCount of 0 completes at
        // the first update after accept.
        if (this.state == 1 && this.aim >= this.aimCount) {
            this.state = 2;
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        // read must take the same fields in the same order: a byte, then a short.
        dos.writeByte(this.state);
        dos.writeShort(this.aim);
    }

    public final void read(DataInputStream dis) throws IOException {
        this.state = dis.readByte();
        this.aim = dis.readShort();
    }

    public final void release() {
        this.owner = null;
    }
}
