// Stand-in for JSR-184 Graphics3D (javax.microedition.m3g): the render context. It keeps the
// bind rules of M3G (a second bindTarget before releaseTarget throws) and draws nothing.
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;
    private Object target;
    private Camera camera;
    private Transform cameraTransform;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException();
        }
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    /**
     * clear and render only check for a bound target and draw nothing, unlike M3G, which draws
     * into that target.
     */
    public void clear(Background background) {
        if (target == null) {
            throw new IllegalStateException("no target");
        }
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        this.cameraTransform = transform;
    }

    public void render(Node node, Transform transform) {
        if (target == null) {
            throw new IllegalStateException("no target");
        }
    }
}
