/*
 * Lets the computer play out the first hole, then checks the score table at the end-of-hole
 * message (screen 4) and on the scorecard (screen 15). It then pages the card, moves on to the
 * next hole, and checks that the clock stays put between holes.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundTest {
    @Test
    public void aHoleEndsWithItsMessageAndTheScorecardThenTheNextHoleLoads() {
        MenuScreen screen = GameDriver.start();
        GameDriver.select(1);
        GameDriver.waitFor("the hole", () -> screen.nextState == 3);
        // The computer plays both golfers, so the hole plays itself.
        MenuScreen.players[0].isHuman = false;
        GameDriver.waitForScreen(4);
        long clock = MenuScreen.MIN;
        Engine hole = MenuScreen.getCourse();
        for (int i = 0; i < 2; i++) {
            // Scores are kept relative to par, so 5 strokes on a par-4 hole store 1, and the
            // second hole's entry still holds 127 before it is played.
            assertEquals(hole.strokes[i] - MenuScreen.holePars[0], MenuScreen.players[i].holeScores[0]);
            assertEquals(127, MenuScreen.players[i].holeScores[1]);
        }
        GameDriver.waitForScreen(15);
        // The scorecard arrays hold the same first-hole values cast to byte.
        assertEquals((byte) MenuScreen.players[0].holeScores[0], MenuScreen.firstPlayerScores[0]);
        assertEquals((byte) MenuScreen.players[1].holeScores[0], MenuScreen.secondPlayerScores[0]);
        // 6 turns to the back nine and 4 back to the front; 5 goes on to the next hole.
        GameDriver.press(GameDriver.KEY_6);
        GameDriver.press(GameDriver.KEY_4);
        assertEquals(15, screen.nextState);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.waitFor("the next hole", () -> screen.nextState == 3 && MenuScreen.getCourse() != hole);
        // MIN is read again only once the introduction is nearly over, so a clock that ran during
        // it would show.
        GameDriver.waitFor("the introduction's last frames", () -> Engine.messageTimer < 10);
        assertEquals("the clock stands between holes", clock, MenuScreen.MIN);
        assertEquals(1, MenuScreen.currentHole);
        assertEquals(MenuScreen.holePars[1], MenuScreen.getCourse().par);
    }
}
