/*
 * Walks the options screen that main-menu row 5 opens. Rows 1, 3 and 5 toggle effects, music and
 * vibration, and each is polled until its label flips. Row 6 opens a controls screen whose page
 * KEY_6 turns, and two right-soft presses then climb back to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void theTogglesActAndTheControlsPagesTurn() {
        MenuScreen screen = GameDriver.start();
        GameDriver.select(5);
        GameDriver.waitForScreen(10);
        assertEquals("< Off >", screen.labels[1]);
        GameDriver.select(1);
        GameDriver.waitFor("the label", () -> "< On >".equals(screen.labels[1]));
        assertTrue(MenuScreen.sfxEnabled);

        GameDriver.select(3);
        GameDriver.waitFor("the label", () -> "< On >".equals(screen.labels[3]));
        assertTrue(MenuScreen.musicEnabled);
        // Turning music on starts a player at once, and the one expected is musicPlayers[2].
        assertEquals("switching music on plays it", MenuScreen.musicPlayers[2], MenuScreen.currentPlayer);

        GameDriver.select(5);
        GameDriver.waitFor("the label", () -> "< Off >".equals(screen.labels[5]));
        assertFalse(MenuScreen.vibrationEnabled);

        GameDriver.select(6);
        GameDriver.waitForScreen(12);
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForScreen(10);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForScreen(6);
    }
}
