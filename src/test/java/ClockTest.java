/*
 * Plays the first hole, checks that MenuScreen.MIN stops advancing on screen 14 and runs again
 * after 5, then moves it near 90000 and expects screen 51, whose right soft key ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClockTest {
    @Test
    public void ninetySecondsOfPlayEndOnTheFullVersionScreenWhoseBackKeyQuits() {
        GameDriver.play();
        GameDriver.waitFor("the clock", () -> MenuScreen.MIN > 500);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitForScreen(14);
        long paused = MenuScreen.MIN;
        GameDriver.pause(1000);
        assertEquals("the clock stands while paused", paused, MenuScreen.MIN);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.waitForScreen(3);

        // As if the player had used up all but a moment of the trial.
        MenuScreen.MIN = 89800;
        // MIN runs on its own from 89800 past 90000, and that is what brings screen 51 up.
        GameDriver.waitForScreen(51);
        assertTrue(MenuScreen.MIN > 90000);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the MIDlet to end", () -> GameDriver.destroyed);
    }
}
