// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class Camera extends Object3D {
    /** The stand-in projects nothing. */
    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
    }
}
