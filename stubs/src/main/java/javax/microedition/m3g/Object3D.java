// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g), which no registry serves:
// a plain scene graph that draws nothing, with only the members the car racer (003) calls.
package javax.microedition.m3g;

public abstract class Object3D {
}
