// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public abstract class Object3D {
    private int time;

    /** Records the world time; the stand-in has no animation tracks to apply. */
    public final int animate(int time) {
        this.time = time;
        return 0;
    }
}
