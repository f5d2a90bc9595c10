// Stand-in for JSR-184 Image2D (javax.microedition.m3g): only used as a type here.
package javax.microedition.m3g;

public class Image2D extends Object3D {
}
