/**
 * atan2 for CLDC 1.1, which has no Math.atan2.
 */
public final class Trig {

    private Trig() {
    }

    /** Angle of the vector (x, y) from the x axis in radians, -pi to pi. */
    public static double atan2(double y, double x) {
        // atan2Deg gives degrees; multiplying by pi/180 turns 90 into about 1.5708.
        return MathUtil.atan2Deg((float) y, (float) x) * Math.PI / 180.0;
    }
}
