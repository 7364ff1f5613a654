/*
 * Sets ballInPlay, leaves through menu row 8, screen 36 and screen 51, then checks that the game's
 * record store holds one record and that syncSettings(false) reads ballInPlay back as true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ExitTest {
    @Test
    public void exitSavesTheSettingsRecordAndEndsTheMidlet() throws Exception {
        MenuScreen screen = GameDriver.start();
        MenuScreen.ballInPlay = true;
        GameDriver.select(8);
        GameDriver.waitForScreen(36);
        GameDriver.press(GameDriver.KEY_2);
        GameDriver.press(GameDriver.KEY_5);
        GameDriver.waitForScreen(51);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitFor("the MIDlet to end", () -> GameDriver.destroyed);

        RecordStore store = RecordStore.openRecordStore("VJGolf3D", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // Clearing the flag first shows that the true comes from the record, not from memory.
        MenuScreen.ballInPlay = false;
        MenuScreen.syncSettings(false);
        assertTrue("the record reads back", MenuScreen.ballInPlay);
    }
}
