/*
 * Passes painting, key and visibility events to the MenuScreen it was built with, and exposes the
 * GameCanvas off-screen Graphics for drawing a frame before it is flushed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas: MenuScreen draws each frame into its off-screen graphics and flushes it.
 */
final class OverlayCanvas extends GameCanvas {
    private final MenuScreen screen;

    OverlayCanvas(MenuScreen screen) {
        // Passing false leaves key events on, so keyPressed and keyReleased still reach the screen
        // rather than being suppressed for polling.
        super(false);
        this.screen = screen;
    }

    final Graphics currentGraphics() {
        return getGraphics();
    }

    public final void paint(Graphics g) {
        screen.paint(g);
    }

    protected final void keyPressed(int key) {
        screen.keyPressed(key);
    }

    protected final void keyReleased(int key) {
        screen.keyReleased(key);
    }

    protected final void showNotify() {
        screen.showNotify();
    }

    protected final void hideNotify() {
        screen.hideNotify();
    }
}
