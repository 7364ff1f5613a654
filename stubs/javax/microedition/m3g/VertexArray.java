// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    /** The stand-in keeps no vertices: it draws nothing. */
    public VertexArray(int numVertices, int numComponents, int componentSize) {
    }

    public void set(int firstVertex, int numVertices, byte[] values) {
    }
}
