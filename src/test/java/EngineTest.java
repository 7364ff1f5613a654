/*
 * Plays holes on Engine without the device: hole loads a level and sets MenuScreen's players and
 * tee set, until runs Engine.update until a condition holds or 3000 frames pass, and press5 sets
 * the key bit for one update. swing takes one shot through PowerMeter's states and returns with
 * control back, on phase 1, or the hole over, on phase 11; meterSwing drives PowerMeter alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/** Plays holes through Engine and PowerMeter, pressing 5 as a player would. */
public class EngineTest {
    /**
     * A middling golfer's skill values; tests that vary skill change only the first two.
     */
    static final int[] PRESET = {0, 2, 1, 1};

    @BeforeClass
    public static void load() {
        GameData.load();
    }

    static MenuItem golfer(boolean human, int[] stats) {
        MenuItem golfer = new MenuItem(human, human ? "Alex" : "Jordan");
        golfer.setSkills(stats);
        golfer.initialize();
        return golfer;
    }

    static Engine hole(int index, MenuItem... golfers) {
        MenuScreen.players = new MenuItem[] {golfers[0], golfers.length > 1 ? golfers[1] : null};
        golfers[0].isActive = true;
        MenuScreen.currentHole = index;
        MenuScreen.teeSet = 0;
        Engine hole = new Engine(golfers.length);
        hole.load(GameData.entry("/levels", index));
        // loadStep returns 1 while more is left to load, so the loop runs loading to its end
        // before finishLoading.
        while (hole.loadStep(null) == 1) {
        }
        hole.finishLoading(null, true);
        return hole;
    }

    static void until(Engine hole, BooleanSupplier condition) {
        // The 3000-update cap turns a hole that never meets the condition into a failure naming
        // its phase rather than a hang.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            hole.update();
        }
        assertTrue("the hole got stuck in phase " + hole.phase, condition.getAsBoolean());
    }

    static void press5(Engine hole) {
        MenuScreen.pressedKeys = 0x2000;
        hole.update();
    }

    /**
     * One swing: locks the power on the first tick at or past the target zone, or at lockPercent if
     * that is above 0; then stops the return run on the mark, or lets it run out. Returns once the
     * ball is at rest.
     */
    static void swing(Engine hole, int lockPercent, boolean stopOnMark) {
        until(hole, () -> hole.phase == 1);
        int strokes = hole.strokes[hole.turn];
        press5(hole);
        until(hole, () -> {
            // The top 16 bits of power hold the percent; cell scales it to the 96 cells zoneMin is
            // counted in, so 50 percent is cell 48.
            int percent = PowerMeter.power >> 16;
            int cell = percent * 96 / 100;
            return PowerMeter.state == 1 && (lockPercent > 0 ? percent >= lockPercent : cell >= PowerMeter.zoneMin);
        });
        press5(hole);
        // Waits for the return run to reach 99 percent or more in state 4, or for the meter to
        // pass state 4.
        until(hole, () -> PowerMeter.state == 4 && PowerMeter.power >> 16 >= 99 || PowerMeter.state > 4);
        if (stopOnMark) {
            press5(hole);
        }
        // A rising stroke count means the ball was hit; the next wait lets it come to rest.
        until(hole, () -> hole.strokes[hole.turn] > strokes);
        until(hole, () -> hole.phase == 1 || hole.phase == 11);
    }

    @Test
    public void aHoledBallGoesIntoTheHoleScoresRelativeToPar() {
        MenuItem alex = golfer(true, PRESET);
        Engine hole = hole(0, alex);
        for (int shot = 0; shot < 8 && hole.phase != 11; shot++) {
            swing(hole, 0, true);
        }
        assertEquals("renderFrame sees phase 11 first", 0, hole.getResult());
        hole.update();
        assertEquals(11, hole.getResult());
        // Good swings: a drive, an approach to the green and a putt or two.
        assertTrue(hole.strokes[0] <= 4);
        assertEquals(hole.strokes[0] - MenuScreen.holePars[0], alex.holeScores[0]);
        assertEquals(MenuItem.NOT_PLAYED, alex.holeScores[1]);
        assertTrue(alex.holeScored);
    }

    @Test
    public void waterCostsAStrokeAndTheBallIsPlayedAgainFromWhereItWasHit() {
        // Hole 4 is a par 3 over a pond that ends 31 yards short of the pin.
        Engine hole = hole(3, golfer(true, PRESET));
        int tee = hole.posY[0];
        // A 55 percent lock ends in the water: two strokes, the swing and a penalty, and the ball
        // back on the tee at x 0.
        swing(hole, 55, true);
        assertEquals(2, hole.strokes[0]);
        assertEquals(tee, hole.posY[0]);
        assertEquals(0, hole.posX[0]);
    }

    @Test
    public void theMetersFullBarLabelGivesWhatFullPowerSendsTheBallWhenThePinIsBeyondReach() {
        Engine hole = hole(0, golfer(true, PRESET));
        until(hole, () -> hole.phase == 1);
        // PowerMeter labels the full bar with distance / barLength yards; the bar is 100 long here.
        int label = hole.distance / 100;
        int tee = hole.posY[0];
        swing(hole, 100, true);
        assertEquals(label, (hole.posY[0] - tee) / 100, 5);
    }

    @Test
    public void aMissedAccuracyStopSendsTheBallOffLine() {
        Engine straight = hole(0, golfer(true, PRESET));
        swing(straight, 0, true);
        assertEquals(0, straight.posX[0]);
        Engine missed = hole(0, golfer(true, PRESET));
        swing(missed, 0, false);
        // 1500 centi-yards is 15 yards off the line that the stopped swing keeps at x 0.
        assertTrue("off line by " + missed.posX[0], Math.abs(missed.posX[0]) > 1500);
    }

    /** Drives the meter alone: 5, then 5 on the first tick at or past lockPercent, then lets it run out. */
    static int meterSwing(PowerMeter meter, int target, int lockPercent) {
        meter.reset();
        meter.setScale(target);
        MenuScreen.pressedKeys = 0x2000;
        // The first press starts the run; the loop calls handleInput until the percent reaches
        // lockPercent, and the next press locks it.
        meter.handleInput();
        while (PowerMeter.power >> 16 < lockPercent) {
            meter.handleInput();
        }
        MenuScreen.pressedKeys = 0x2000;
        meter.handleInput();
        while (!meter.isDone()) {
            meter.handleInput();
        }
        return meter.getProgress();
    }

    @Test
    public void aSwingAfterAPerfectOneGivesItsOwnPower() {
        PowerMeter meter = new PowerMeter(null);
        assertEquals("locked in the zone", 100, meterSwing(meter, 100, 100));
        // The meter is reused, so the 45 percent lock must give 45 give or take 3, not the perfect
        // swing's result.
        assertEquals(45, meterSwing(meter, 100, 45), 3);
    }

    @Test
    public void powerSendsTheBallFartherAndAccuracyKeepsAMissOnLine() {
        Engine weak = hole(0, golfer(true, new int[] {0, 0, 1, 1}));
        swing(weak, 0, false);
        Engine strong = hole(0, golfer(true, new int[] {5, 5, 1, 1}));
        swing(strong, 0, false);
        // The strong golfer must carry over 2000 centi-yards (20 yards) farther and miss by less
        // than two thirds as much.
        assertTrue(strong.posY[0] > weak.posY[0] + 2000);
        assertTrue(Math.abs(strong.posX[0]) < Math.abs(weak.posX[0]) * 2 / 3);
    }

    @Test
    public void theGolferFartherFromTheHolePlaysNextUntilBothHaveHoledOut() {
        MenuItem alex = golfer(false, PRESET);
        MenuItem jordan = golfer(false, new int[] {4, 5, 5, 5});
        Engine hole = hole(0, alex, jordan);
        until(hole, () -> hole.phase == 1);
        assertEquals("the honour", 0, hole.turn);
        while (hole.phase != 11) {
            until(hole, () -> hole.phase > 1);
            until(hole, () -> hole.phase == 1 || hole.phase == 11);
            // Once both have hit, the golfer to play must be at least as far from the pin as the
            // other, unless the other has holed out.
            if (hole.phase == 1 && hole.strokes[0] > 0 && hole.strokes[1] > 0) {
                int other = 1 - hole.turn;
                assertTrue(hole.holed[other] || hole.pinDistance(hole.turn) >= hole.pinDistance(other));
            }
        }
        for (MenuItem golfer : new MenuItem[] {alex, jordan}) {
            int i = golfer == alex ? 0 : 1;
            // Each score is strokes less par: 5 strokes on a par of 4 would score 1.
            assertEquals(hole.strokes[i] - MenuScreen.holePars[0], golfer.holeScores[0]);
        }
    }
}
