// Stand-in for JSR-184 Camera (javax.microedition.m3g): keeps its projection; renders nothing.
package javax.microedition.m3g;

public class Camera extends Node {

    private float fovy, aspect, near, far;

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }
}
