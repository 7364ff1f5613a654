// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public class Mesh extends Node {
    /** The stand-in keeps no geometry: it draws nothing. */
    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
    }
}
