/*
 * Checks the data against the code that reads it: after GameData.load fills the string table, each
 * of the 36 holes is parsed and compared with MenuScreen's par and distance tables, every string
 * id is looked up, and each archive is opened to count and read its entries.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

/** The data the code reads: the holes, the strings and every archive entry. */
public class DataTest {
    @BeforeClass
    public static void load() {
        GameData.load();
    }

    @Test
    public void everyHoleAgreesWithTheParsAndTheDistances() throws Exception {
        // holeDistances is private, so it is read by reflection; its yards per tee set and hole
        // are scaled by 100 below to match the lengths Level parses.
        Field field = MenuScreen.class.getDeclaredField("holeDistances");
        field.setAccessible(true);
        int[][] distances = (int[][]) field.get(null);
        for (int hole = 0; hole < 36; hole++) {
            Level level = new Level(GameData.entry("/levels", hole));
            assertEquals("par of hole " + (hole + 1), MenuScreen.holePars[hole], level.par);
            for (int tees = 0; tees < 3; tees++) {
                assertEquals("length of hole " + (hole + 1), distances[tees][hole] * 100, level.lengths[tees]);
                // Each tee sits at x 0 on its tee set's teeY, and the green must lie under the
                // origin.
                assertEquals(Level.TEE, level.groundAt(0, level.teeY(tees)));
            }
            assertEquals(Level.GREEN, level.groundAt(0, 0));
            // Holes 1 to 18 read ids 271 to 288 and holes 19 to 36 read 365 to 382; index 19 reads
            // 365 + 19 - 18 = 366.
            String notes = MenuScreen.getString(hole < 18 ? 271 + hole : 365 + hole - 18);
            assertTrue(notes.length() > 0 && !notes.endsWith(" ") && notes.indexOf("  ") < 0);
        }
    }

    @Test
    public void theStringTableHoldsEveryIdAndTheHelpPageHasItsVersionPlaceholder() {
        for (int id = 0; id <= 408; id++) {
            assertFalse("string " + id, MenuScreen.getString(id).equals("???"));
        }
        // Id 409 is past the table and gets the "???" fallback, while 350 is a real, empty string.
        assertEquals("???", MenuScreen.getString(409));
        assertEquals("", MenuScreen.getString(350));
        String help = MenuScreen.getString(354);
        // Needs room for "VERSION " (8 characters) and 5 more after it.
        assertTrue(help.length() >= help.indexOf("VERSION ") + 13 && help.indexOf("VERSION ") >= 0);
    }

    @Test
    public void eachArchiveHoldsTheEntriesTheCodeReads() {
        String[] archives = {"/config", "/sp", "/logo", "/font", "/sprites", "/igp", "/Splash", "/sounds", "/musics",
                "/textures", "/tplayers", "/levels", "/MiniMapImage"};
        int[] counts = {2, 2, 6, 12, 4, 19, 10, 24, 5, 11, 9, 36, 36};
        for (int i = 0; i < archives.length; i++) {
            assertTrue(MenuScreen.loadResourceFile(archives[i], true));
            // offsetCount is one more than the entries, since each entry lies between two offsets:
            // /levels with 36 holes has 37.
            assertEquals(archives[i], counts[i] + 1, MenuScreen.offsetCount);
            for (int entry = 0; entry < counts[i]; entry++) {
                if (!(archives[i].equals("/sprites") && entry == 1)) {
                    assertNotNull(archives[i] + " " + entry, MenuScreen.readEntry(entry, false));
                }
            }
            MenuScreen.releaseResources();
        }
        assertNull("the unused sprite sheet is empty", GameData.entry("/sprites", 1));
        // 360 bytes are the two tables of 90 16-bit values that GameData.load unpacks from this
        // entry.
        assertEquals(360, GameData.entry("/sounds", 23).length);
        assertFalse(MenuScreen.loadResourceFile("/missing", true));
    }
}
