import javax.microedition.lcdui.Image;

/**
 * The current hole's map. sizes and origins hold one pair a hole: the world area the map image
 * shows, in centi-yards, and the world point at its centre; x, y, width and height place the image
 * on screen.
 */
final class MiniMap {
    static Image image;
    static int[] sizes = new int[72];
    static int[] origins = new int[72];
    static float halfWidth;
    static float halfHeight;
    static int width;
    static int height;
    static int x;
    static int y;
    static int originX;
    static int originY;

    /** The screen x of a world x. */
    static final int screenX(int worldX) {
        return x + (width >> 1) + (int) ((worldX - originX) * (width >> 1) / halfWidth);
    }

    /** The screen y of a world y; the tee is at the bottom, so y grows upward in the world. */
    static final int screenY(int worldY) {
        return y + (height >> 1) - (int) ((worldY - originY) * (height >> 1) / halfHeight);
    }

    private MiniMap() {
    }
}
