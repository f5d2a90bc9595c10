import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * The game's camera: a row-major 4x4 matrix (axes in the columns, position at 3, 7 and 11; the
 * view looks along -Z, so [2] and [10] give the heading), pushed to Graphics3D on every change.
 */
public final class Camera {

    public float[] matrix = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };
    private final javax.microedition.m3g.Camera view = new javax.microedition.m3g.Camera();
    private final Transform transform = new Transform();

    public void setPerspective(float fovy, float near, float far) {
        // The float cast keeps the aspect ratio from being truncated by integer division.
        view.setPerspective(fovy, (float) GameState.screenWidth / GameState.screenHeight, near, far);
        apply();
    }

    public void setPosition(float x, float y, float z) {
        matrix[3] = x;
        matrix[7] = y;
        matrix[11] = z;
        apply();
    }

    public float matrixValue(int index) {
        return matrix[index];
    }

    /** Places the camera at the eye, looking at the target, with the up vector's roll. */
    public void lookAt(float ex, float ey, float ez, float tx, float ty, float tz, float ux, float uy, float uz) {
        // z points from the target back to the eye, because the view looks along -Z.
        float[] z = unit(ex - tx, ey - ty, ez - tz);
        // x is the up vector crossed with z. If up is parallel to the view direction, x comes out
        // zero.
        float[] x = unit(uy * z[2] - uz * z[1], uz * z[0] - ux * z[2], ux * z[1] - uy * z[0]);
        // z and x are unit and perpendicular, so y needs no normalising.
        float[] y = { z[1] * x[2] - z[2] * x[1], z[2] * x[0] - z[0] * x[2], z[0] * x[1] - z[1] * x[0] };
        for (int row = 0; row < 3; row++) {
            matrix[row * 4] = x[row];
            matrix[row * 4 + 1] = y[row];
            matrix[row * 4 + 2] = z[row];
        }
        matrix[3] = ex;
        matrix[7] = ey;
        matrix[11] = ez;
        apply();
    }

    private static float[] unit(float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero vector is returned as it is, to avoid dividing by zero.
        return len == 0 ? new float[] { x, y, z } : new float[] { x / len, y / len, z / len };
    }

    private void apply() {
        transform.set(matrix);
        // Every change is pushed at once, so the camera in Graphics3D always matches the matrix.
        Graphics3D.getInstance().setCamera(view, transform);
    }
}
