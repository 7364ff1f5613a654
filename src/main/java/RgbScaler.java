/**
 * Stretches ARGB pixels to a new size by nearest-neighbour sampling.
 */
final class RgbScaler {
    private final int width;
    private final int height;
    private final int[] argb;

    RgbScaler(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
    }

    /**
     * Without alpha every pixel is made opaque.
     */
    final ScaledPixels scale(int newWidth, int newHeight, boolean alpha) {
        int[] out = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            int row = (y * height / newHeight) * width;
            for (int x = 0; x < newWidth; x++) {
                int pixel = argb[row + x * width / newWidth];
                out[y * newWidth + x] = alpha ? pixel : pixel | 0xFF000000;
            }
        }
        return new ScaledPixels(out);
    }
}
