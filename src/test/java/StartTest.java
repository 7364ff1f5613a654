/*
 * Boots through the loader to the sound question and answers Yes with KEY_2 then KEY_5. It then
 * checks that both sound flags are set and that the main menu (screen 6) shows its rows with their
 * enabled states.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsThroughTheLoaderAndTheSoundQuestionToTheMainMenu() {
        MenuScreen screen = GameDriver.boot();
        assertEquals("Enable sound?", screen.title);
        GameDriver.press(GameDriver.KEY_2);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.waitForScreen(6);
        assertTrue("Yes turns the effects on", MenuScreen.sfxEnabled);
        assertTrue("Yes turns the music on", MenuScreen.musicEnabled);
        assertEquals("Main Menu", screen.title);
        assertEquals("Get Full Version", screen.labels[0]);
        assertEquals("Play", screen.labels[1]);
        // The trial build greys out Custom Game, Career and Demo.
        assertArrayEquals(new boolean[] {true, true, false, false, false, true, true, true, true}, screen.menuEnabled);
    }
}
