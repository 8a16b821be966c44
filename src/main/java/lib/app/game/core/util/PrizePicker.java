package lib.app.game.core.util;

import java.util.Random;

/**
 * Draws the lottery prize: a coin value that has a prize image (1 to 5, 10 or 50), the small ones
 * often and the big ones rarely.
 */
public class PrizePicker {
    private static final int[] PRIZES = {1, 2, 3, 4, 5, 10, 50};
    /** Chances in percent, in the order of PRIZES. */
    private static final int[] WEIGHTS = {30, 25, 18, 12, 8, 5, 2};

    private final Random random = new Random();

    public int pick() {
        int roll = random.nextInt(100);
        for (int i = 0; i < PRIZES.length; i++) {
            roll -= WEIGHTS[i];
            if (roll < 0) {
                return PRIZES[i];
            }
        }
        return PRIZES[0];
    }
}
