// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public abstract class Object3D {
    Object3D() {
    }

    /** The stand-in has no animation tracks to apply. */
    public final int animate(int time) {
        return 0;
    }
}
