package main;

import app.entity.Entity;

/**
 * Rectangle tests for drawing, hits and movement, and, as an instance, one timed status effect
 * on a unit. The unit reads the kind while the effect lasts: 2 stuns and blinks it, 4 halves its
 * speed and jump, 5 makes a commander defend, 7 swaps the hero's left and right. An effect with a
 * period deals its amount to the unit once per period.
 */
public final class Collision {

    byte kind;
    Unit owner;
    private int duration;
    private int period;
    private int amount;
    private int elapsed;
    private int sincePeriod;
    private boolean running;

    public Collision(Unit owner, byte kind, int duration, int period, int amount) {
        this.owner = owner;
        this.kind = kind;
        this.duration = duration;
        this.period = period;
        this.amount = amount;
    }

    public Collision(Collision source) {
        // Only the settings are copied; the copy does not run until start is called.
        this(source.owner, source.kind, source.duration, source.period, source.amount);
    }

    public final void start() {
        this.elapsed = 0;
        this.sincePeriod = 0;
        this.running = true;
    }

    public final void stop() {
        this.running = false;
    }

    /**
     * Returns true once the effect has run its duration or was stopped; only time within the
     * duration counts towards a period.
     */
    public final boolean tick(int dt) {
        // A stopped effect reports that it is done without reaching its owner.
        if (!this.running) {
            return true;
        }
        // Time past the duration is dropped: with a 1000 ms duration, 950 elapsed and a 100 ms
        // tick, only 50 counts.
        int time = Math.min(dt, this.duration - this.elapsed);
        this.elapsed += time;
        if (this.period > 0) {
            this.sincePeriod += time;
            // At most one hit per tick; the remainder carries over. With period 300, 250 stored
            // and 400 added, one hit lands and 350 remains, which gives another hit on the next
            // tick.
            if (this.sincePeriod >= this.period) {
                this.sincePeriod -= this.period;
                this.owner.applyDamage((byte) 1, this.amount, null);
            }
        }
        if (this.elapsed >= this.duration) {
            this.running = false;
        }
        return !this.running;
    }

    /**
     * After release, the effect must not be ticked while it is running with a period, because a
     * period's damage goes to the owner.
     */
    public final void release() {
        this.owner = null;
    }

    /**
     * True when the two rectangles share an inner point; a zero-size box strictly inside the
     * other counts as overlapping.
     */
    public static boolean overlaps(int left1, int top1, int width1, int height1, int left2, int top2, int width2,
            int height2) {
        // The comparisons are strict, so boxes that only share an edge do not overlap: with left1
        // 0 and width1 10, left2 10 fails 10 < 10.
        return left1 < left2 + width2 && left2 < left1 + width1 && top1 < top2 + height2 && top2 < top1 + height1;
    }

    /**
     * The largest part of the horizontal move dx the mover can make before its box touches the
     * other's. Only a box beside it, sharing some of its height, can block; a box with no width or
     * height blocks nothing.
     */
    public static short clampX(Unit mover, Entity other, short dx) {
        // Vertical overlap is strict, so a box that only touches above or below does not block a
        // sideways move.
        if (other.getWidth() == 0 || other.getHeight() == 0
                || !(mover.getTop() < other.getTop() + other.getHeight() && other.getTop() < mover.getTop() + mover.getHeight())) {
            return dx;
        }
        // Mover at left 0 with width 10, other at left 15: the room ahead is 5, so a move of 8
        // becomes 5.
        return clamp(dx, other.getLeft() - (mover.getLeft() + mover.getWidth()),
                other.getLeft() + other.getWidth() - mover.getLeft());
    }

    /**
     * The same as clampX for a vertical move; a unit standing on a floor gets 0 for any move down.
     */
    public static short clampY(Unit mover, Entity other, short dy) {
        if (other.getWidth() == 0 || other.getHeight() == 0
                || !(mover.getLeft() < other.getLeft() + other.getWidth() && other.getLeft() < mover.getLeft() + mover.getWidth())) {
            return dy;
        }
        return clamp(dy, other.getTop() - (mover.getTop() + mover.getHeight()),
                other.getTop() + other.getHeight() - mover.getTop());
    }

    /**
     * gapAhead is the room before the other box in the positive direction, gapBehind (zero or
     * less) the room in the negative direction.
     */
    private static short clamp(short move, int gapAhead, int gapBehind) {
        // A negative room ahead means the other box is behind or overlapping, so it does not limit
        // a forward move.
        if (move > 0 && gapAhead >= 0 && gapAhead < move) {
            return (short) gapAhead;
        }
        if (move < 0 && gapBehind <= 0 && gapBehind > move) {
            return (short) gapBehind;
        }
        return move;
    }
}
