/*
 * Gives both golfers a score on hole 1, leaves to the main menu with END twice and starts a new
 * round, then expects all 36 holes of both golfers to read NOT_PLAYED.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GolferTest {
    @Test
    public void aNewRoundMarksEveryHoleNotPlayed() {
        GameDriver.play();
        // Scores of the round being left.
        MenuScreen.players[0].holeScores[0] = -1;
        MenuScreen.players[1].holeScores[0] = 2;
        GameDriver.press(GameDriver.END);
        GameDriver.waitForScreen(14);
        GameDriver.press(GameDriver.END);
        GameDriver.waitForScreen(6);
        GameDriver.select(1);
        GameDriver.waitForScreen(3);
        for (int golfer = 0; golfer < 2; golfer++) {
            for (int hole = 0; hole < 36; hole++) {
                assertEquals(MenuItem.NOT_PLAYED, MenuScreen.players[golfer].holeScores[hole]);
            }
        }
    }
}
