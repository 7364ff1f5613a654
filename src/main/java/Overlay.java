import javax.microedition.lcdui.Graphics;

/**
 * A text box over the screen: the intro text that start opens, or one of the hints over play.
 * The box slides in from below while enabled and out once disabled; it stays active
 * until it is out of sight.
 */
final class Overlay {
    static Sprite spriteSheet;
    /** Hints over play: 0 setting the power, 1 stopping at the mark, 22 starting the swing. */
    static Overlay[] hints = new Overlay[23];
    boolean visible;
    boolean enabled;
    private String text;
    private short[] lines;
    private int lineCount = 1;
    private int speed = 4;
    private int x;
    private int y;
    private int offset;

    Overlay(String text) {
        this.text = text;
    }

    /** Opens the box with a string from the table, lineCount lines high, sliding speed pixels a frame. */
    final void start(int textId, int lineCount, int speed) {
        text = MenuScreen.getString(textId);
        lines = null;
        this.lineCount = lineCount;
        this.speed = speed;
        x = MenuScreen.screenWidth >> 1;
        y = MenuScreen.screenHeight - MenuScreen.bottomBarHeight - MenuScreen.font.getLineHeight();
        offset = boxHeight();
        visible = true;
        enabled = true;
    }

    /** Places the box by its bottom centre; (0, 0) closes it. */
    final void setPosition(int x, int y) {
        if (x == 0 && y == 0) {
            enabled = false;
            return;
        }
        this.x = x;
        this.y = y;
        visible = true;
        enabled = true;
    }

    final boolean isActive() {
        return visible;
    }

    private int boxHeight() {
        return lineCount * MenuScreen.font.getLineHeight() + 2 * (Metrics.padding + Metrics.border);
    }

    final void draw(Graphics g) {
        if (!visible) {
            return;
        }
        int height = boxHeight();
        offset = enabled ? Math.max(0, offset - speed) : offset + speed;
        if (offset >= height && !enabled) {
            visible = false;
            return;
        }
        int width = MenuScreen.screenWidth - 2 * Metrics.gap;
        if (lines == null) {
            lines = MenuScreen.font.wrapText(text, width - 2 * (Metrics.padding + Metrics.border));
        }
        int top = y - height + offset;
        g.setClip(0, 0, MenuScreen.screenWidth, y);
        g.setColor(0xFFFFFF);
        g.fillRect(x - (width >> 1), top, width, height);
        g.setColor(0);
        g.fillRect(x - (width >> 1) + Metrics.border, top + Metrics.border, width - 2 * Metrics.border,
                height - 2 * Metrics.border);
        spriteSheet.paintFrame(g, 41, x - (width >> 1) + Metrics.border, top + Metrics.border, 0, 0, Graphics.TOP | Graphics.LEFT);
        MenuScreen.font.setPalette(0);
        MenuScreen.font.drawWrappedText(g, text, lines, x, top + Metrics.border + Metrics.padding, 0, lineCount, Graphics.TOP | Graphics.HCENTER);
        g.setClip(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
    }
}
