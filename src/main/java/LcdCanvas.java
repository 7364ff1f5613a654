/*
 * Forwards painting, key presses and releases, and show and hide notices from the platform to the
 * MenuScreen it was built with; the canvas keeps no state beyond that reference.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The plain canvas: MenuScreen repaints it every frame and draws in paint.
 */
final class LcdCanvas extends Canvas {
    private final MenuScreen screen;

    LcdCanvas(MenuScreen screen) {
        this.screen = screen;
    }

    protected final void paint(Graphics g) {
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
