import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Build tool, run by Maven:
 *   java src/build/Packer.java resources DATA TARGET   packs the readable data in DATA (strings,
 *       holes, config) into the resource archives the game opens, with placeholder art (plain blocks
 *       of colour) and sounds (short tones), in TARGET/generated-resources; and writes the JAR's
 *       manifest, TARGET/MANIFEST.MF, from the MIDlet attributes in DATA/golf.jad;
 *   java src/build/Packer.java jad TEMPLATE JAR JAD  writes the JAD: TEMPLATE's properties, then
 *       the JAR's URL and size.
 * An archive is a u16 LE count N, N u32 LE offsets from the start of the data (the last one the
 * end), then the entries.
 */
public class Packer {
    /** Font palettes, as drawLabel picks them by colour. */
    static final int[] FONT_COLOURS = {0xFFFFFF, 0xE78613, 0xFF0000, 0x40C040, 0xB9B9B9, 0xFAD474, 0xEAFF00, 0x00CCFF,
            0xFFD75C, 0xFFFFFF, 0x000000, 0xFFFFFF};
    /** Screen-size groups: under 176 wide, 176, wider. */
    static final double[] SCALES = {0.7, 1.0, 1.4};
    static final int[][] FONT_HEIGHTS = {{8, 7, 6}, {11, 9, 7}, {14, 12, 9}};

    public static void main(String[] args) throws IOException {
        if (args[0].equals("jad")) {
            jad(Paths.get(args[1]), new File(args[2]), Paths.get(args[3]));
            return;
        }
        Path data = Paths.get(args[1]);
        Path out = Paths.get(args[2], "generated-resources");
        Files.createDirectories(out);
        manifest(data.resolve("golf.jad"), Paths.get(args[2], "MANIFEST.MF"));
        write(out.resolve("config"), archive(config(data.resolve("config.txt"))));
        write(out.resolve("sp"), archive(strings(data.resolve("strings.txt"))));
        write(out.resolve("logo"), archive(logos()));
        write(out.resolve("font"), archive(fonts()));
        write(out.resolve("sprites"), archive(sheets()));
        write(out.resolve("igp"), archive(igp()));
        write(out.resolve("Splash"), archive(splashes()));
        write(out.resolve("sounds"), archive(sounds()));
        write(out.resolve("musics"), archive(musics()));
        write(out.resolve("textures"), archive(textures(11, true)));
        write(out.resolve("tplayers"), archive(textures(9, false)));
        List<byte[]> levels = new ArrayList<>();
        List<byte[]> maps = new ArrayList<>();
        holes(data.resolve("holes.txt"), levels, maps);
        write(out.resolve("levels"), archive(levels));
        write(out.resolve("MiniMapImage"), archive(maps));
        write(out.resolve("field.png"), png(16, 16, 0xFF2E7D32, true));
        write(out.resolve("arrow.png"), png(7, 7, 0xFFFFFFFF, true));
        write(out.resolve("lensflare.png"), png(16, 16, 0xC0FFF4B0, true));
    }

    static void write(Path path, byte[] bytes) throws IOException {
        Files.write(path, bytes);
    }

    static byte[] archive(List<byte[]> entries) {
        Bytes out = new Bytes();
        out.u16(entries.size() + 1);
        int offset = 0;
        out.u32(0);
        for (byte[] entry : entries) {
            offset += entry == null ? 0 : entry.length;
            out.u32(offset);
        }
        for (byte[] entry : entries) {
            if (entry != null) {
                out.bytes(entry);
            }
        }
        return out.toByteArray();
    }

    static List<String> lines(Path path) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** The /config items, "index: value" a line. */
    static List<byte[]> config(Path path) throws IOException {
        return table(path, ":");
    }

    /** The string table, language 0: "id text" a line. */
    static List<byte[]> strings(Path path) throws IOException {
        return table(path, " ");
    }

    /**
     * Numbered lines of text as the game's string tables hold them: entry 0 the texts, each ended
     * by a zero byte; entry 1 a u16 count and each text's end, one past its zero.
     */
    static List<byte[]> table(Path path, String separator) throws IOException {
        Bytes text = new Bytes();
        Bytes ends = new Bytes();
        List<String> lines = lines(path);
        ends.u16(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            String[] line = lines.get(i).split(separator, 2);
            if (Integer.parseInt(line[0]) != i) {
                throw new IOException(path + ": line " + i + " missing");
            }
            text.bytes((line.length > 1 ? line[1].trim() : "").getBytes(StandardCharsets.ISO_8859_1));
            text.u8(0);
            ends.u16(text.size());
        }
        return List.of(text.toByteArray(), ends.toByteArray());
    }

    /** Two logo sprites a screen-size group: the game's (frame 0, animation 0) and the maker's (animations 0-4). */
    static List<byte[]> logos() {
        List<byte[]> entries = new ArrayList<>();
        for (double scale : SCALES) {
            SpriteData game = new SpriteData(new int[][] {{0, 0xFFE78613}, {0, 0xFFFFFFFF}});
            int w = scaled(100, scale), h = scaled(40, scale);
            game.frame(game.module(w, h, 1), -w / 2, -h / 2);
            for (int i = 1; i <= 5; i++) {
                game.frame(game.module(w * i / 5, h / 3, 1), -w / 2, h / 2 + 2);
            }
            game.anim(1, 10, 2, 10, 3, 10, 4, 10, 5, 0);
            entries.add(game.bytes());
            SpriteData maker = new SpriteData(new int[][] {{0, 0xFFFFFFFF}});
            for (int i = 1; i <= 5; i++) {
                maker.frame(maker.module(scaled(12, scale) * i, scaled(8, scale), 1), -scaled(6, scale) * i, scaled(40, scale));
            }
            for (int a = 0; a < 5; a++) {
                int d = a == 2 ? 4 : 10;
                maker.anim(0, d, 1, d, 2, d, 3, d, 4, 0);
            }
            entries.add(maker.bytes());
        }
        return entries;
    }

    /** Four entries a group: the title font, the menu font, the small font and the character map. */
    static List<byte[]> fonts() {
        List<byte[]> entries = new ArrayList<>();
        int[][] palettes = new int[FONT_COLOURS.length][];
        for (int i = 0; i < palettes.length; i++) {
            palettes[i] = new int[] {0, 0xFF000000 | FONT_COLOURS[i]};
        }
        byte[] charMap = new byte[256];
        for (int c = 33; c < 127; c++) {
            charMap[c] = (byte) (c - 32);
        }
        for (int[] heights : FONT_HEIGHTS) {
            for (int h : heights) {
                SpriteData font = new SpriteData(palettes);
                for (int c = 32; c < 127; c++) {
                    font.frame(font.module(glyphWidth((char) c, h), h, c == 32 ? 0 : 1), 0, 0);
                }
                entries.add(font.bytes());
            }
            entries.add(charMap);
        }
        return entries;
    }

    static int glyphWidth(char c, int h) {
        if (" .,:;'!|il1".indexOf(c) >= 0) {
            return Math.max(2, h / 4);
        }
        if ("MWmw@%#".indexOf(c) >= 0) {
            return h * 3 / 4;
        }
        return Character.isUpperCase(c) ? h * 3 / 5 : h / 2;
    }

    /** Entry 0 the sheet for screens up to 176 wide, 2 the wider one's, 3 the icons; 1 is empty. */
    static List<byte[]> sheets() {
        List<byte[]> entries = new ArrayList<>();
        entries.add(sheet(1.0));
        entries.add(null);
        entries.add(sheet(1.4));
        SpriteData icons = new SpriteData(new int[][] {{0, 0xFFFFD75C}});
        icons.frame(icons.module(12, 12, 1), 0, 0);
        entries.add(icons.bytes());
        return entries;
    }

    /**
     * Frames 0-3 the strip under the meter (drawn with its axes swapped), 33 and 35 the scorecard
     * arrows, 38 and 40 the name editor's arrows, 41 the menu cursor, 42 a line end, 43-45 buttons.
     */
    static byte[] sheet(double scale) {
        SpriteData sheet = new SpriteData(new int[][] {{0, 0xFF505050, 0xFFFFD75C, 0xFF40C040, 0xFFFFFFFF, 0xFFE78613,
                0xFFD03030, 0xFF3050D0}});
        for (int colour = 1; colour <= 4; colour++) {
            sheet.module(6, 255, colour);
        }
        int filler = sheet.module(4, 4, 5);
        int arrow = sheet.module(scaled(7, scale), scaled(7, scale), 2);
        int small = sheet.module(5, 5, 4);
        int cursor = sheet.module(scaled(8, scale), scaled(8, scale), 5);
        int lineEnd = sheet.module(4, 2, 2);
        int button = sheet.module(scaled(40, scale), scaled(14, scale), 6);
        sheet.module(scaled(40, scale), scaled(14, scale), 7);
        sheet.module(scaled(40, scale), scaled(14, scale), 3);
        for (int f = 0; f < 46; f++) {
            int module = f < 4 ? f : f == 33 || f == 35 ? arrow : f == 38 || f == 40 ? small : f == 41 ? cursor
                    : f == 42 ? lineEnd : f >= 43 ? button + f - 43 : filler;
            sheet.frame(module, 0, 0);
        }
        return sheet.bytes();
    }

    /**
     * Six entries a group (0, 6, 12) for the more-games pages: the side arrows (animations 0 and 1,
     * five frames each), then five sheets of eight game pictures. Entry 18 is the menu's icon.
     */
    static List<byte[]> igp() {
        List<byte[]> entries = new ArrayList<>();
        int[][] pictures = {{0, 0xFFD03030, 0xFF3050D0, 0xFF40C040, 0xFFE78613, 0xFFFFD75C, 0xFF00CCFF, 0xFFB060D0,
                0xFFFFFFFF}};
        for (double scale : SCALES) {
            SpriteData arrows = new SpriteData(new int[][] {{0, 0xFFFF0000}});
            int w = scaled(8, scale), h = scaled(16, scale);
            int arrow = arrows.module(w, h, 1);
            for (int i = 0; i < 5; i++) {
                arrows.frame(arrow, i, -h / 2);
            }
            for (int i = 0; i < 5; i++) {
                arrows.frame(arrow, -w - i, -h / 2);
            }
            arrows.anim(0, 1, 1, 1, 2, 1, 3, 1, 4, 1);
            arrows.anim(5, 1, 6, 1, 7, 1, 8, 1, 9, 1);
            entries.add(arrows.bytes());
            for (int sheet = 0; sheet < 5; sheet++) {
                SpriteData games = new SpriteData(pictures);
                int size = scaled(20, scale);
                for (int i = 0; i < 8; i++) {
                    games.frame(games.module(size, size, 1 + (sheet + i) % 8), -size / 2, -size / 2);
                }
                entries.add(games.bytes());
            }
        }
        SpriteData icon = new SpriteData(new int[][] {{0, 0xFFFFD75C}});
        icon.frame(icon.module(10, 6, 1), 0, 0);
        entries.add(icon.bytes());
        return entries;
    }

    /** Pairs by screen size, the splash then the menu background: 128x128, 128x160, 176x220, 240x320, 240x294. */
    static List<byte[]> splashes() throws IOException {
        List<byte[]> entries = new ArrayList<>();
        int[][] sizes = {{128, 128}, {128, 160}, {176, 220}, {240, 320}, {240, 294}};
        for (int[] size : sizes) {
            entries.add(png(size[0], size[1], 0xFF1E5A1E, false));
            entries.add(png(size[0], size[1], 0xFF2E6B2E, false));
        }
        return entries;
    }

    /** Power-of-two textures: RGBA for the course, RGB for the golfers. */
    static List<byte[]> textures(int count, boolean alpha) throws IOException {
        List<byte[]> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            entries.add(png(32, 32, 0xFF000000 | (0x305030 + i * 0x101518), alpha));
        }
        return entries;
    }

    /** Entries 0-15 the sounds in the formats soundTypes gives (1 WAV, 2 AMR, else MIDI), then the tables 16-23. */
    static List<byte[]> sounds() {
        int[] types = {1, 1, 1, 1, 0, 0, 0, 1, 0, 0, 0, 2, 2, 2, 2, 1};
        List<byte[]> entries = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            entries.add(types[i] == 1 ? wav(440 + 60 * i, 150) : types[i] == 2 ? amr() : midi(60 + i, 64 + i));
        }
        Bytes clubs = new Bytes();
        int[][] table = {{4, 230, 12}, {5, 210, 10}, {6, 185, 8}, {7, 165, 7}, {8, 145, 6}, {9, 125, 5}, {10, 105, 4},
                {11, 80, 3}, {12, 30, 100}};
        for (int[] club : table) {
            clubs.u8(club[0]);
            clubs.u16(club[1]);
            clubs.u8(club[2]);
        }
        entries.add(clubs.toByteArray());
        // Ground tables, by fairway, rough, bunker, water, out of bounds, green, tee.
        entries.add(new byte[] {8, 25, 60, 0, 0, 4, 8});
        entries.add(new byte[] {100, 85, 65, 100, 100, 100, 100});
        entries.add(new byte[] {0, 0, 0, 1, 1, 0, 0});
        entries.add(new byte[] {14, 15, 16, 17, 18, 19, 20});
        // Golfer tables, by skill level 0-9: carry percent, then spread percent.
        entries.add(new byte[] {85, 88, 91, 94, 97, 100, 103, 106, 109, 112});
        entries.add(new byte[] {100, 90, 80, 70, 60, 50, 45, 40, 35, 30});
        Bytes swing = new Bytes();
        for (int i = 0; i < 90; i++) {
            swing.u16((int) Math.round(60 * Math.sin(2 * Math.PI * i / 90)));
        }
        for (int i = 0; i < 90; i++) {
            swing.u16((int) Math.round(900 * Math.sin(2 * Math.PI * i / 90)));
        }
        entries.add(swing.toByteArray());
        return entries;
    }

    static List<byte[]> musics() {
        List<byte[]> entries = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            entries.add(midi(60, 62 + i, 64, 67 + i, 72));
        }
        return entries;
    }

    /** A level entry and a blank map image for each line of the hole table. */
    static void holes(Path path, List<byte[]> levels, List<byte[]> maps) throws IOException {
        for (String line : lines(path)) {
            String[] fields = line.trim().split("\\s+");
            if (Integer.parseInt(fields[0]) != levels.size() + 1) {
                throw new IOException("hole " + (levels.size() + 1) + " missing");
            }
            int back = Integer.parseInt(fields[4]);
            int width = 120, height = back + 60;
            Bytes level = new Bytes();
            level.u8(Integer.parseInt(fields[1]));
            for (int i = 2; i <= 4; i++) {
                level.u16(Integer.parseInt(fields[i]));
            }
            level.u8(Integer.parseInt(fields[5]));
            level.u8(Integer.parseInt(fields[6]));
            level.u16(width);
            level.u16(height);
            level.u16(0);
            level.u16((35 - back - 25) / 2);
            level.u8(fields.length - 7);
            for (int i = 7; i < fields.length; i++) {
                String[] hazard = fields[i].split("[:,]");
                level.u8(hazard[0].equals("W") ? 3 : 2);
                level.u16(Integer.parseInt(hazard[1]));
                level.u16(Integer.parseInt(hazard[2]));
                level.u8(Integer.parseInt(hazard[3]));
            }
            levels.add(level.toByteArray());
            maps.add(png(Math.round(100f * width / height), 100, 0xFF2F6F2F, false));
        }
    }

    static int scaled(int size, double scale) {
        return (int) Math.round(size * scale);
    }

    static byte[] png(int w, int h, int argb, boolean alpha) throws IOException {
        BufferedImage image = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A sine tone: 8 kHz, 8-bit unsigned mono PCM. */
    static byte[] wav(int hertz, int millis) {
        int samples = 8 * millis;
        Bytes out = new Bytes();
        out.bytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.u32(36 + samples);
        out.bytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.u32(16);
        out.u16(1);
        out.u16(1);
        out.u32(8000);
        out.u32(8000);
        out.u16(1);
        out.u16(8);
        out.bytes("data".getBytes(StandardCharsets.US_ASCII));
        out.u32(samples);
        for (int i = 0; i < samples; i++) {
            out.u8(128 + (int) (100 * Math.sin(2 * Math.PI * hertz * i / 8000)));
        }
        return out.toByteArray();
    }

    /** A standard MIDI file (format 0) playing the notes one after another, an eighth each. */
    static byte[] midi(int... notes) {
        Bytes track = new Bytes();
        for (int note : notes) {
            track.bytes(new byte[] {0, (byte) 0x90, (byte) note, 100, 48, (byte) 0x80, (byte) note, 0});
        }
        track.bytes(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        Bytes out = new Bytes();
        out.bytes("MThd".getBytes(StandardCharsets.US_ASCII));
        out.be32(6);
        out.bytes(new byte[] {0, 0, 0, 1, 0, 96});
        out.bytes("MTrk".getBytes(StandardCharsets.US_ASCII));
        out.be32(track.size());
        out.bytes(track.toByteArray());
        return out.toByteArray();
    }

    /** An AMR-NB file of five silent 12.2 kbit/s frames. */
    static byte[] amr() {
        Bytes out = new Bytes();
        out.bytes("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < 5; i++) {
            out.u8(0x3C);
            out.bytes(new byte[31]);
        }
        return out.toByteArray();
    }

    static void manifest(Path jad, Path manifest) throws IOException {
        StringBuilder out = new StringBuilder("Manifest-Version: 1.0\n");
        for (String line : Files.readAllLines(jad, StandardCharsets.UTF_8)) {
            if (line.startsWith("MIDlet-") || line.startsWith("MicroEdition-")) {
                out.append(line).append('\n');
            }
        }
        Files.write(manifest, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void jad(Path template, File jar, Path jad) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String line : Files.readAllLines(template, StandardCharsets.UTF_8)) {
            out.append(line).append('\n');
        }
        out.append("MIDlet-Jar-URL: ").append(jar.getName()).append('\n');
        out.append("MIDlet-Jar-Size: ").append(jar.length()).append('\n');
        Files.write(jad, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A sprite in the layout Sprite.load reads. */
    static final class SpriteData {
        final List<int[]> modules = new ArrayList<>();
        final List<int[]> frames = new ArrayList<>();
        final List<int[]> anims = new ArrayList<>();
        final int[][] palettes;

        SpriteData(int[][] palettes) {
            this.palettes = palettes;
        }

        int module(int w, int h, int colour) {
            modules.add(new int[] {w, h, colour});
            return modules.size() - 1;
        }

        /** A frame of one module at (dx, dy). */
        int frame(int module, int dx, int dy) {
            frames.add(new int[] {module, dx, dy, 0});
            return frames.size() - 1;
        }

        /** Frame and duration pairs. */
        void anim(int... pairs) {
            anims.add(pairs);
        }

        byte[] bytes() {
            Bytes out = new Bytes();
            out.u8(modules.size());
            for (int[] m : modules) {
                out.u8(m[0]);
                out.u8(m[1]);
                out.u8(m[2]);
            }
            out.u8(frames.size());
            for (int[] f : frames) {
                out.u8(1);
                for (int v : f) {
                    out.u8(v);
                }
            }
            out.u8(anims.size());
            for (int[] a : anims) {
                out.u8(a.length / 2);
                for (int v : a) {
                    out.u8(v);
                }
            }
            out.u8(palettes.length);
            out.u8(palettes[0].length);
            for (int[] palette : palettes) {
                for (int colour : palette) {
                    out.u32(colour);
                }
            }
            return out.toByteArray();
        }
    }

    /** Little-endian writing. */
    static final class Bytes extends ByteArrayOutputStream {
        void u8(int v) {
            write(v & 0xFF);
        }

        void u16(int v) {
            u8(v);
            u8(v >> 8);
        }

        void u32(int v) {
            u16(v);
            u16(v >> 16);
        }

        void be32(int v) {
            u8(v >> 24);
            u8(v >> 16);
            u8(v >> 8);
            u8(v);
        }

        void bytes(byte[] b) {
            write(b, 0, b.length);
        }
    }
}
