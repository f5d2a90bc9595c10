import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Transform;

/**
 * A loaded model and where it stands: matrix is row-major 4 by 4 as Transform.get gives it, with
 * the position in entries 3, 7 and 11. render() applies the matrix as it is at that moment.
 */
public class Model3D {

    public float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private Node node;
    private Transform transform = new Transform();

    public Model3D(Object3D model) {
        node = (Node) model;
    }

    /**
     * Writes only the position entries; the rotation part of the matrix stays.
     */
    public void setPosition(float x, float y, float z) {
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
    }

    public void render() {
        // The matrix is copied into the Transform on each call, so a change to it shows at the
        // next render.
        transform.set(matrix);
        GameCanvasBase.graphics3D.render(node, transform);
    }
}
