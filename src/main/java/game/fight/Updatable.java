package game.fight;

/**
 * A widget that animates; ComponentManager ticks it when its kind is 64 or more.
 */
public interface Updatable {

    /**
     * elapsedTime is in milliseconds, the unit TimedDialog counts against CHAR_TIME.
     */
    void update(int elapsedTime);
}
