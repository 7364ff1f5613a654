// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
// It draws nothing but a Background's colour clear; it keeps the binding rule the game relies on.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    private static Graphics3D instance;
    private Graphics target;
    private int x, y, width, height;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The stand-in projects nothing. */
    public void setCamera(Camera camera, Transform transform) {
    }

    /** Refuses a second bind while a target is bound, as M3G does. */
    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics");
        }
        this.target = (Graphics) target;
    }

    public void releaseTarget() {
        target = null;
    }

    /** Draws nothing: the stand-in only checks that a target is bound. */
    public void render(Node node, Transform transform) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }

    /** Fills the viewport with the background colour when its colour clear is on. */
    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
        if (background != null && background.colorClear) {
            target.setColor(background.color);
            target.fillRect(x, y, width, height);
        }
    }
}
