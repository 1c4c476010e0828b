package main;

/**
 * A small gauge value drawn above a GaugeSprite: current out of max, hidden in state 2.
 */
public final class Meter {

    int state;
    /**
     * current is read against max.
     */
    int current;
    int max;
}
