/*
 * Opens the help page from menu row 7 and expects its text to begin with the name, the version
 * 1.0.0 and its first words.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void theHelpPageCarriesTheMidletVersion() {
        MenuScreen screen = GameDriver.start();
        GameDriver.select(7);
        GameDriver.waitForScreen(13);
        assertTrue(MenuScreen.helpText, MenuScreen.helpText.startsWith("Golf 3D VERSION 1.0.0 Play 18 holes"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForScreen(6);
    }
}
