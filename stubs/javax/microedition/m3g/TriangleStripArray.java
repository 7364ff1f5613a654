// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    /** The stand-in keeps no indices: it draws nothing. */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }
}
