/**
 * The result of RgbScaler.scale: ARGB pixels of exactly the requested size.
 */
final class ScaledPixels {
    private final int[] pixels;

    ScaledPixels(int[] pixels) {
        this.pixels = pixels;
    }

    final int[] getPixels() {
        return pixels;
    }
}
