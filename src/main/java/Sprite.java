import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the game's 2D art and text. Data layout read by load (bytes, little-endian):
 * u8 module count, then per module u8 width, u8 height, u8 colour index;
 * u8 frame count, then per frame u8 record count and 4-byte records (u8 module, s8 dx, s8 dy,
 * u8 flags); u8 animation count, then per animation u8 length and (u8 frame, u8 duration) pairs;
 * u8 palette count, u8 colours per palette, then the colours as u32 ARGB.
 * Flags (of a record or of a whole frame): 1 mirrors left-right, 2 mirrors top-bottom, 4 swaps
 * the axes. A font is a sprite with one frame a glyph; charMap gives a character's
 * frame, and a glyph advances by its module's width plus one pixel.
 */
final class Sprite {
    static byte[] charMap;
    /** Set by measureText (and drawText): the width and the glyph height of the text. */
    static int textWidth;
    static int fontHeight;
    /** The glyph height of the font that drew text last. */
    static int lineHeight;

    byte[] widths;
    byte[] heights;
    byte[] moduleColours;
    int[][] paletteData;
    int paletteCount;
    byte[] frameModules;
    short[] frameModuleStart;
    private byte[][] animFrames;
    private byte[][] animDurations;
    private Image[][] cache;
    private int palette;
    private int lineSpacing = 2;
    /** Where place put the last module: x, y, width, height. */
    private final int[] rect = new int[4];

    final void load(byte[] data, int offset) {
        int p = offset;
        int modules = data[p++] & 0xFF;
        widths = new byte[modules];
        heights = new byte[modules];
        moduleColours = new byte[modules];
        for (int i = 0; i < modules; i++) {
            widths[i] = data[p++];
            heights[i] = data[p++];
            moduleColours[i] = data[p++];
        }
        int frames = data[p++] & 0xFF;
        frameModuleStart = new short[frames + 1];
        int start = p;
        int records = 0;
        for (int i = 0; i < frames; i++) {
            frameModuleStart[i] = (short) records;
            int count = data[p++] & 0xFF;
            records += count;
            p += count << 2;
        }
        frameModuleStart[frames] = (short) records;
        frameModules = new byte[records << 2];
        p = start;
        for (int i = 0, r = 0; i < frames; i++) {
            int count = data[p++] & 0xFF;
            System.arraycopy(data, p, frameModules, r, count << 2);
            p += count << 2;
            r += count << 2;
        }
        int anims = data[p++] & 0xFF;
        animFrames = new byte[anims][];
        animDurations = new byte[anims][];
        for (int i = 0; i < anims; i++) {
            int length = data[p++] & 0xFF;
            animFrames[i] = new byte[length];
            animDurations[i] = new byte[length];
            for (int j = 0; j < length; j++) {
                animFrames[i][j] = data[p++];
                animDurations[i][j] = data[p++];
            }
        }
        paletteCount = data[p++] & 0xFF;
        int colours = data[p++] & 0xFF;
        paletteData = new int[paletteCount][colours];
        for (int i = 0; i < paletteCount; i++) {
            for (int j = 0; j < colours; j++, p += 4) {
                paletteData[i][j] = (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8 | (data[p + 2] & 0xFF) << 16
                        | (data[p + 3] & 0xFF) << 24;
            }
        }
        cache = new Image[paletteCount][];
    }

    /**
     * Builds the images of every module in one palette, so that moduleColours and paletteData may be
     * dropped afterwards. The other arguments select the whole sprite.
     */
    final void cachePalette(int pal, int first, int last, int unused) {
        Image[] images = new Image[widths.length];
        for (int i = 0; i < images.length; i++) {
            int colour = paletteData[pal][moduleColours[i] & 0xFF];
            int size = (widths[i] & 0xFF) * (heights[i] & 0xFF);
            if ((colour >>> 24) != 0 && size > 0) {
                int[] pixels = new int[size];
                for (int j = 0; j < size; j++) {
                    pixels[j] = colour;
                }
                images[i] = Image.createRGBImage(pixels, widths[i] & 0xFF, heights[i] & 0xFF, true);
            }
        }
        cache[pal] = images;
    }

    /** Drops the data that cachePalette no longer needs. */
    final void releaseModuleData() {
        moduleColours = null;
        paletteData = null;
    }

    final void setPalette(int pal) {
        palette = pal < paletteCount ? pal : 0;
    }

    /**
     * With anchor 0 each module goes to (x + dx, y + dy); any other anchor places the frame's
     * bounding box at (x, y) the way Graphics anchors do.
     */
    final void paintFrame(Graphics g, int frame, int x, int y, int flags, int unused, int anchor) {
        int first = frameModuleStart[frame];
        int last = frameModuleStart[frame + 1];
        if (anchor != 0) {
            int[] box = bounds(frame, flags);
            x -= box[0];
            y -= box[1];
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= box[2] >> 1;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= box[2];
            }
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= box[3] >> 1;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= box[3];
            }
        }
        for (int r = first; r < last; r++) {
            int module = frameModules[r << 2] & 0xFF;
            int f = flags ^ frameModules[(r << 2) + 3];
            place(module, frameModules[(r << 2) + 1], frameModules[(r << 2) + 2], f);
            drawModule(g, module, x + rect[0], y + rect[1], rect[2], rect[3]);
        }
    }

    /** Where a module lands relative to the frame origin, left in rect: x, y, width, height. */
    private void place(int module, int dx, int dy, int flags) {
        int w = widths[module] & 0xFF;
        int h = heights[module] & 0xFF;
        if ((flags & 1) != 0) {
            dx = -dx - w;
        }
        if ((flags & 2) != 0) {
            dy = -dy - h;
        }
        boolean swap = (flags & 4) != 0;
        rect[0] = swap ? dy : dx;
        rect[1] = swap ? dx : dy;
        rect[2] = swap ? h : w;
        rect[3] = swap ? w : h;
    }

    private void drawModule(Graphics g, int module, int x, int y, int w, int h) {
        Image[] images = cache[palette];
        if (images != null) {
            if (images[module] != null) {
                g.drawRegion(images[module], 0, 0, images[module].getWidth(), images[module].getHeight(),
                        w == images[module].getWidth() ? 0 : 5, x, y, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        int colour = paletteData[palette][moduleColours[module] & 0xFF];
        if ((colour >>> 24) != 0) {
            g.setColor(colour & 0xFFFFFF);
            g.fillRect(x, y, w, h);
        }
    }

    /** The bounding box of a frame: left, top, width, height. */
    private int[] bounds(int frame, int flags) {
        int left = 0, top = 0, right = 0, bottom = 0;
        for (int r = frameModuleStart[frame]; r < frameModuleStart[frame + 1]; r++) {
            place(frameModules[r << 2] & 0xFF, frameModules[(r << 2) + 1], frameModules[(r << 2) + 2],
                    flags ^ frameModules[(r << 2) + 3]);
            if (r == frameModuleStart[frame] || rect[0] < left) {
                left = rect[0];
            }
            if (r == frameModuleStart[frame] || rect[1] < top) {
                top = rect[1];
            }
            right = Math.max(r == frameModuleStart[frame] ? rect[0] + rect[2] : right, rect[0] + rect[2]);
            bottom = Math.max(r == frameModuleStart[frame] ? rect[1] + rect[3] : bottom, rect[1] + rect[3]);
        }
        return new int[] {left, top, right - left, bottom - top};
    }

    final int frameHeight(int frame) {
        return bounds(frame, 0)[3];
    }

    /** Draws the given frame of an animation; a frame past the end shows the last one. */
    final void drawAt(Graphics g, int anim, int animFrame, int x, int y, int flags, int unused, int anchor) {
        paintFrame(g, animFrames[anim][Math.min(animFrame, animFrames[anim].length - 1)] & 0xFF, x, y, flags, 0, anchor);
    }

    /** Ticks the frame stays on screen; 0 holds it. */
    final int frameDuration(int anim, int animFrame) {
        return animDurations[anim][Math.min(animFrame, animDurations[anim].length - 1)];
    }

    final int sequenceLength(int anim) {
        return animFrames[anim].length;
    }

    private int glyph(char c) {
        return c < charMap.length ? charMap[c] & 0xFF : 0;
    }

    private int advance(int glyph) {
        return (widths[frameModules[frameModuleStart[glyph] << 2] & 0xFF] & 0xFF) + 1;
    }

    final void measureText(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += advance(glyph(text.charAt(i)));
        }
        textWidth = text.length() == 0 ? 0 : width - 1;
        fontHeight = heights[0] & 0xFF;
    }

    final void drawText(Graphics g, String text, int x, int y, int anchor) {
        measureText(text);
        lineHeight = fontHeight;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= textWidth >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= fontHeight >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= fontHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            int glyph = glyph(text.charAt(i));
            paintFrame(g, glyph, x, y, 0, 0, 0);
            x += advance(glyph);
        }
    }

    final int getLineSpacing() {
        return lineSpacing;
    }

    final void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    final int getLineHeight() {
        return (heights[0] & 0xFF) + lineSpacing;
    }

    final short[] wrapText(String text, int maxWidth) {
        return wrapText(text, maxWidth, " ");
    }

    /**
     * Breaks the text into lines no wider than maxWidth, after a space or any of breakChars, or at
     * a newline. Returns the line count followed by each line's end; a space or newline at a
     * line's end is not drawn.
     */
    final short[] wrapText(String text, int maxWidth, String breakChars) {
        short[] ends = new short[text.length() + 2];
        int lines = 0;
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastBreak = -1;
            while (end < text.length() && text.charAt(end) != '\n') {
                if (text.charAt(end) != ' ') {
                    measureText(text.substring(start, end + 1));
                    if (textWidth > maxWidth && end > start) {
                        break;
                    }
                }
                if (text.charAt(end) == ' ' || breakChars.indexOf(text.charAt(end)) >= 0) {
                    lastBreak = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && lastBreak >= start) {
                end = text.charAt(lastBreak) == ' ' ? lastBreak : lastBreak + 1;
            }
            ends[++lines] = (short) end;
            start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
        ends[0] = (short) lines;
        short[] result = new short[lines + 1];
        System.arraycopy(ends, 0, result, 0, lines + 1);
        return result;
    }

    /** Draws count lines (-1 for all) from firstLine; the anchor places the block of lines. */
    final void drawWrappedText(Graphics g, String text, short[] breaks, int x, int y, int firstLine, int count,
            int anchor) {
        int lines = count < 0 ? breaks[0] - firstLine : Math.min(count, breaks[0] - firstLine);
        int height = lines * getLineHeight() - lineSpacing;
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        }
        int start = 0;
        for (int i = 0; i < firstLine + lines; i++) {
            int end = breaks[i + 1];
            if (i >= firstLine) {
                drawText(g, text.substring(start, end), x, y, anchor & (Graphics.HCENTER | Graphics.RIGHT) | Graphics.TOP);
                y += getLineHeight();
            }
            start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
        }
    }
}
