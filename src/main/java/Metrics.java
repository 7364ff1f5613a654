/**
 * Spacing of the boxes drawn over play (hints and the HUD panel); configureLayout sets them for
 * screens narrower or wider than 176 pixels, and these are the 176-pixel values.
 */
final class Metrics {
    static int padding = 3;
    static int gap = 8;
    static int rowHeight = 28;
    static int border = 3;

    private Metrics() {
    }
}
