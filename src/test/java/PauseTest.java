import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseMenuLeadsToEachRowAndBack() {
        Engine hole = GameDriver.play();
        MenuScreen screen = GameDriver.screen;

        screen.displayCanvas.hideNotify();
        screen.displayCanvas.showNotify();
        GameDriver.waitForScreen(14);
        assertArrayEquals(new String[] {"Resume", "Get Full Version", "Options", "Scorecard", "Exit Game"}, screen.labels);
        GameDriver.select(0);
        GameDriver.waitForScreen(3);
        assertEquals(hole, MenuScreen.getCourse());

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
        GameDriver.select(4);
        GameDriver.waitForScreen(36);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitForScreen(14);
        GameDriver.press(GameDriver.END);
        GameDriver.waitForScreen(6);
    }
}
