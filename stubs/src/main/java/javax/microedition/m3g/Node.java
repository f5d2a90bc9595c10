// Stand-in for JSR-184 Node (javax.microedition.m3g): a scene graph node; draws nothing.
package javax.microedition.m3g;

public abstract class Node extends Object3D {
}
