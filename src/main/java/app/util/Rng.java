package app.util;

import java.util.Random;

/**
 * Shared random source for the AI, damage and status-effect rolls.
 */
public final class Rng {

    private static Random random = new Random();

    /**
     * Returns a uniform value in [min, max); an empty range such as (0, 0) returns min.
     */
    public static int nextInt(int min, int max) {
        // Random.nextInt throws for a bound of 0 or less, hence this guard.
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min);
    }
}
