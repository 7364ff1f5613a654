// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class Background extends Object3D {
    boolean colorClear = true;
    int color;

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setColor(int argb) {
        color = argb;
    }
}
