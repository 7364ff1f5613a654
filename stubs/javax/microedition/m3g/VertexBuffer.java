// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    /** The stand-in keeps no positions: it draws nothing. */
    public void setPositions(VertexArray positions, float scale, float[] bias) {
    }
}
