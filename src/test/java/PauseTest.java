/*
 * Opens the pause menu by hiding and showing the canvas during the first hole's introduction. It
 * then checks that each row opens its screen, that right soft returns to the menu, and that Resume
 * returns to the same hole. END opens the menu from play, and END on the menu itself goes to the
 * main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuLeadsToEachRowAndBack() {
        MenuScreen screen = GameDriver.start();
        GameDriver.select(1);
        // Hidden during the hole's introduction; Get Full Version and back unload the golfer's model.
        GameDriver.waitFor("the hole's introduction", () -> screen.nextState == 3 && Engine.messageTimer > 0);
        Engine hole = MenuScreen.getCourse();
        screen.displayCanvas.hideNotify();
        screen.displayCanvas.showNotify();
        GameDriver.waitForScreen(14);
        assertArrayEquals(new String[] {"Resume", "Get Full Version", "Options", "Scorecard", "Exit Game"}, screen.labels);
        GameDriver.select(1);
        GameDriver.waitForScreen(52);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForScreen(14);
        GameDriver.select(0);
        GameDriver.waitFor("the first swing", () -> screen.nextState == 3 && MenuScreen.getCourse().phase == 1);
        // Resume keeps the same Engine rather than loading the hole again.
        assertEquals(hole, MenuScreen.getCourse());
        assertNotNull("the golfer's model is back", MenuScreen.players[0].mesh);

        // Each pair is a pause-menu row and the screen it opens: row 1 opens 52, row 2 opens 10
        // (the options screen) and row 3 opens 15 (the scorecard).
        int[][] rows = {{1, 52}, {2, 10}, {3, 15}};
        for (int[] row : rows) {
            GameDriver.press(GameDriver.END);
            GameDriver.waitForScreen(14);
            GameDriver.select(row[0]);
            GameDriver.waitForScreen(row[1]);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.waitForScreen(14);
            GameDriver.select(0);
            GameDriver.waitForScreen(3);
        }
        GameDriver.press(GameDriver.END);
        GameDriver.waitForScreen(14);
        // Exit Game opens screen 36 rather than quitting, and right soft cancels back to the pause
        // menu.
        GameDriver.select(4);
        GameDriver.waitForScreen(36);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForScreen(14);
        GameDriver.press(GameDriver.END);
        GameDriver.waitForScreen(6);
    }
}
