// Stand-in for JSR-184 Transform (javax.microedition.m3g): a real 4x4 row-major matrix, since
// the game's own classes do their maths through it.
package javax.microedition.m3g;

public class Transform {

    private final float[] m = new float[16];

    public Transform() {
        m[0] = m[5] = m[10] = m[15] = 1f;
    }

    public void set(float[] matrix) {
        System.arraycopy(matrix, 0, m, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
    }

    /** Rotates by angle degrees about the axis (ax, ay, az), applied after this transform. */
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        // A zero axis with a nonzero angle is ignored here, while M3G throws
        // IllegalArgumentException.
        if (angle == 0f || len == 0f) {
            return;
        }
        ax /= len;
        ay /= len;
        az /= len;
        double r = Math.toRadians(angle);
        float c = (float) Math.cos(r), s = (float) Math.sin(r), t = 1f - c;
        postMultiply(new float[] {
            t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
            t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
            t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
            0, 0, 0, 1 });
    }

    private void postMultiply(float[] b) {
        float[] r = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                float sum = 0f;
                for (int k = 0; k < 4; k++) {
                    sum += m[i * 4 + k] * b[k * 4 + j];
                }
                r[i * 4 + j] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }
}
