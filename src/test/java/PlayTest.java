/*
 * Starts a game through GameDriver.play and checks the first hole's setup and players. It then
 * makes one human swing and waits for the computer's reply, so that each golfer's stroke count
 * reaches one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    @Test
    public void playLoadsTheFirstHoleAgainstTheComputerAndASwingCountsAStroke() {
        Engine hole = GameDriver.play();
        assertEquals(0, MenuScreen.currentHole);
        assertEquals(MenuScreen.holePars[0], hole.par);
        assertEquals("Alex", MenuScreen.players[0].getName());
        assertTrue(MenuScreen.players[0].isHuman);
        assertEquals("Jordan", MenuScreen.players[1].getName());
        assertFalse("the opponent is the computer", MenuScreen.players[1].isHuman);
        int tee = hole.posY[0];

        // Three KEY_5 presses with pauses between them make up one swing, since only a single
        // stroke is counted afterwards.
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.pause(1200);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.pause(600);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.waitFor("the computer's shot", () -> hole.strokes[1] == 1);
        assertEquals(1, hole.strokes[0]);
        assertTrue("the ball went toward the pin", hole.posY[0] > tee);
    }
}
