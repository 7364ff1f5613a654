// Stand-in for the M3G renderer (JSR 184), which no registry serves: only the members the game calls.
package javax.microedition.m3g;

public abstract class Node extends Object3D {
    Node() {
    }
}
