/**
 * Shared maths helpers of the default package.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * Angle of the vector (x, y) from the x axis in degrees, -180 to 180. CLDC 1.1 has no
     * Math.atan2: a polynomial atan on 0..1, moved to the right octant and quadrant.
     */
    public static float atan2Deg(float y, float x) {
        // The origin has no direction. Returning 0 here avoids dividing 0 by 0.
        if (x == 0 && y == 0) {
            return 0;
        }
        double ax = Math.abs(x), ay = Math.abs(y);
        // The smaller side is divided by the larger, so z stays in 0..1, where the polynomial
        // holds.
        double z = ax >= ay ? ay / ax : ax / ay;
        double z2 = z * z;
        double a = z * (0.9998660 + z2 * (-0.3302995 + z2 * (0.1801410 + z2 * (-0.0851330 + z2 * 0.0208351))));
        if (ay > ax) {
            // When the vector is nearer the y axis, the angle is taken from that axis instead.
            a = Math.PI / 2 - a;
        }
        if (x < 0) {
            a = Math.PI - a;
        }
        // For (1, 1), z is 1 and a is about 0.785 radians, which gives 45.
        return (float) ((y < 0 ? -a : a) * 180.0 / Math.PI);
    }

    /** Angle of the vector (x, y) in radians, -PI to PI, as the puzzle reads a drag. */
    public static double angle(int y, int x) {
        return Trig.atan2(y, x);
    }

    /** The same angle in degrees, as the race reads its heading. */
    public static float angle(float y, float x) {
        return atan2Deg(y, x);
    }
}
