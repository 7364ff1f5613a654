import javax.microedition.m3g.Mesh;

/**
 * One hole, from its /levels entry (little-endian): u8 par; u16 tee-to-pin yards for the forward,
 * middle and back tees; u8 fairway half width, u8 green radius; u16 width and height of the area
 * inside the bounds, s16 x and y of its centre; u8 hazard count, then per hazard u8 ground type,
 * s16 x, s16 y, u8 radius. Lengths are in yards; the pin is at (0, 0) and the tees lie straight
 * down the y axis. In play positions are in centi-yards.
 */
final class Level {
    static final int FAIRWAY = 0, ROUGH = 1, SAND = 2, WATER = 3, OUT = 4, GREEN = 5, TEE = 6;
    /** The fairway starts this far in front of the tee, in centi-yards. */
    static final int FAIRWAY_START = 4000;

    final int par;
    final int[] lengths = new int[3];
    final int fairway;
    final int green;
    final int width, height, centreX, centreY;
    final int[] hazards;
    Mesh world;

    Level(byte[] data) {
        int p = 0;
        par = data[p++];
        for (int i = 0; i < 3; i++, p += 2) {
            lengths[i] = u16(data, p) * 100;
        }
        fairway = (data[p++] & 0xFF) * 100;
        green = (data[p++] & 0xFF) * 100;
        width = u16(data, p) * 100;
        height = u16(data, p + 2) * 100;
        centreX = (short) u16(data, p + 4) * 100;
        centreY = (short) u16(data, p + 6) * 100;
        p += 8;
        hazards = new int[(data[p++] & 0xFF) * 4];
        for (int i = 0; i < hazards.length; i += 4, p += 6) {
            hazards[i] = data[p];
            hazards[i + 1] = (short) u16(data, p + 1) * 100;
            hazards[i + 2] = (short) u16(data, p + 3) * 100;
            hazards[i + 3] = (data[p + 5] & 0xFF) * 100;
        }
    }

    /** The little-endian unsigned 16-bit value at p. */
    static final int u16(byte[] data, int p) {
        return (data[p] & 0xFF) | (data[p + 1] & 0xFF) << 8;
    }

    /** The tee of a tee set: 0 forward, 1 middle, 2 back. */
    final int teeY(int teeSet) {
        return -lengths[teeSet];
    }

    /** The ground at a point, in centi-yards. */
    final int groundAt(int x, int y) {
        if (Math.abs(x - centreX) > width >> 1 || Math.abs(y - centreY) > height >> 1) {
            return OUT;
        }
        for (int i = 0; i < hazards.length; i += 4) {
            if (within(x - hazards[i + 1], y - hazards[i + 2], hazards[i + 3])) {
                return hazards[i];
            }
        }
        if (within(x, y, green)) {
            return GREEN;
        }
        if (Math.abs(x) <= 500 && y <= -lengths[0] + 500 && y >= -lengths[2] - 500) {
            return TEE;
        }
        if (Math.abs(x) <= fairway && y >= -lengths[0] + FAIRWAY_START && y <= 0) {
            return FAIRWAY;
        }
        return ROUGH;
    }

    static final boolean within(int dx, int dy, int radius) {
        return (long) dx * dx + (long) dy * dy <= (long) radius * radius;
    }
}
