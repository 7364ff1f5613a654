// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class Texture2D extends Object3D {
    public static final int FUNC_MODULATE = 227;

    public Texture2D(Image2D image) {
    }

    /** The stand-in blends nothing. */
    public void setBlending(int func) {
    }
}
