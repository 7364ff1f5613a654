/*
 * Drives the more-games screen from the main menu: it checks the page links, turns pages back with
 * KEY_4, then follows one link, which ends the MIDlet and records a single request.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void thePagesComeFromTheJadAndALinkOpensAndQuits() {
        MenuScreen screen = GameDriver.start();
        GameDriver.select(6);
        GameDriver.waitForScreen(40);
        assertEquals("http://localhost/games/road-racer", MenuScreen.igpUrls[0][0]);
        GameDriver.press(GameDriver.KEY_4);
        // Each KEY_4 steps the page down by one: the first press lands on 6, and two more reach 4.
        assertEquals(6, MenuScreen.igpPage);
        GameDriver.press(GameDriver.KEY_4);
        GameDriver.press(GameDriver.KEY_4);
        assertEquals(4, MenuScreen.igpPage);
        GameDriver.press(GameDriver.KEY_8);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.waitFor("the MIDlet to end", () -> GameDriver.destroyed);
        assertEquals(Arrays.asList("http://localhost/games/best/sports"), GameDriver.requests);
    }
}
