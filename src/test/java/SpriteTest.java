/*
 * Loads the menu font once for all tests and checks text measuring, line wrapping and anchored
 * drawing against the glyph widths the font reports. measureText leaves its results in the static
 * textWidth and fontHeight, which the tests pass on as wrap widths or compare with drawn pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu font of a 176-pixel screen, as the loader reads it from /font. */
public class SpriteTest {
    static Sprite font;

    @BeforeClass
    public static void load() {
        GameData.device();
        font = new Sprite();
        font.load(GameData.entry("/font", 5), 0);
        Sprite.charMap = GameData.entry("/font", 7);
    }

    static int width(char c) {
        // charMap gives the character's frame, and frameModuleStart gives that frame's first
        // module record. The shift by two (times four) reaches that record's first value in
        // frameModules, which indexes widths.
        return font.widths[font.frameModules[font.frameModuleStart[Sprite.charMap[c]] << 2]];
    }

    @Test
    public void measuringAddsEachGlyphAndTheGapsBetweenThem() {
        font.measureText("Par 4");
        // Five glyphs leave four one-pixel gaps, hence the added 4; an empty string measures 0.
        assertEquals(width('P') + width('a') + width('r') + width(' ') + width('4') + 4, Sprite.textWidth);
        assertEquals(font.heights[0], Sprite.fontHeight);
        font.measureText("");
        assertEquals(0, Sprite.textWidth);
    }

    @Test
    public void wrappingBreaksAtSpacesOrTheGivenCharactersWithinTheWidth() {
        font.measureText("Back nine");
        short[] lines = font.wrapText("Back nine or front nine", Sprite.textWidth);
        // The first value is the line count, and the rest are end offsets: 9 and 18 for the first
        // two lines, then the full length, 23.
        assertArrayEquals(new short[] {3, 9, 18, 23}, lines);
        font.measureText("URL: http://localhost/");
        lines = font.wrapText("URL: http://localhost/golf/full", Sprite.textWidth, " /");
        // With space and slash as break characters, the first line ends at 22, just after a slash,
        // and the last at 31.
        assertArrayEquals(new short[] {2, 22, 31}, lines);
        font.measureText("Hole");
        // A newline forces a break at 4, even within a width of 1000.
        assertArrayEquals(new short[] {2, 4, 9}, font.wrapText("Hole\nnine", 1000));
    }

    /** The box of drawn pixels: left, top, right, bottom (inclusive). */
    static int[] drawn(int anchor) {
        Image image = Image.createImage(100, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 60);
        font.setPalette(0);
        font.drawText(g, "Tee", 50, 30, anchor);
        int[] pixels = new int[100 * 60];
        image.getRGB(pixels, 0, 100, 0, 0, 100, 60);
        int[] box = {100, 60, -1, -1};
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 100; x++) {
                // The mask drops alpha, so any non-black pixel counts as drawn; if none is, the
                // box keeps its starting values.
                if ((pixels[y * 100 + x] & 0xFFFFFF) != 0) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return box;
    }

    @Test
    public void textIsPlacedByItsAnchor() {
        font.measureText("Tee");
        int w = Sprite.textWidth, h = Sprite.fontHeight;
        assertArrayEquals(new int[] {50, 30, 50 + w - 1, 30 + h - 1}, drawn(Graphics.TOP | Graphics.LEFT));
        assertArrayEquals(new int[] {50 - w, 30 - h, 49, 29}, drawn(Graphics.BOTTOM | Graphics.RIGHT));
        // With w = 15 the centred box runs from 50 - 7 = 43 to 43 + 14 = 57.
        assertArrayEquals(new int[] {50 - w / 2, 30 - h, 50 - w / 2 + w - 1, 29}, drawn(Graphics.BOTTOM | Graphics.HCENTER));
        int[] centred = drawn(Graphics.VCENTER | Graphics.HCENTER);
        assertEquals(30 - h / 2, centred[1]);
        assertTrue(Math.abs(centred[0] + centred[2] - 100) <= 1);
    }
}
