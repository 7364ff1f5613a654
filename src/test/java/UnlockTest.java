/*
 * Checks that star, pound, 7, 9 typed after GameDriver.start clears every opponent and tournament
 * lock; before it, only the first of each is open.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class UnlockTest {
    @Test
    public void starPoundSevenNineClearsTheLocks() {
        GameDriver.start();
        assertArrayEquals(new boolean[] {false, true, true, true, true}, MenuScreen.opponentLocked);
        assertArrayEquals(new boolean[] {false, true, true}, MenuScreen.tournamentLocked);
        int[] code = {GameDriver.STAR, GameDriver.POUND, GameDriver.KEY_7, GameDriver.KEY_9};
        for (int key : code) {
            GameDriver.press(key);
        }
        // A new boolean array is all false, so no lock may remain.
        assertArrayEquals(new boolean[5], MenuScreen.opponentLocked);
        assertArrayEquals(new boolean[3], MenuScreen.tournamentLocked);
    }
}
