/*
 * From menu row 0 and screen 50, keys 4, 8, 3, 7, 8 must move highScoreIndex to at least 5; the
 * left soft key then ends the MIDlet after exactly one link request, as recorded by GameDriver's
 * wrapped host.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class FullVersionTest {
    @Test
    public void theKeySequenceShowsTheUrlAndBuyOpensItAndQuits() {
        MenuScreen screen = GameDriver.start();
        GameDriver.select(0);
        GameDriver.waitForScreen(50);
        int[] sequence = {GameDriver.KEY_4, GameDriver.KEY_8, GameDriver.KEY_3, GameDriver.KEY_7, GameDriver.KEY_8};
        for (int key : sequence) {
            GameDriver.press(key);
        }
        assertTrue(MenuScreen.highScoreIndex >= 5);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitFor("the MIDlet to end", () -> GameDriver.destroyed);
        assertEquals(Arrays.asList("http://localhost/golf/full"), GameDriver.requests);
    }
}
