/**
 * Angle maths for CLDC 1.1, which has no Math.atan2.
 */
public final class MathUtil {

	/** Angle of the vector (x, y) in radians, -PI to PI, as atan2(y, x); within 0.005 rad. */
	public static double angle(int y, int x) {
		if (x == 0 && y == 0)
			return 0;
		double ax = Math.abs((double) x), ay = Math.abs((double) y);
		double z = Math.min(ax, ay) / Math.max(ax, ay);
		double a = z * (Math.PI / 4 + 0.273 * (1 - z));
		if (ay > ax)
			a = Math.PI / 2 - a;
		if (x < 0)
			a = Math.PI - a;
		return y < 0 ? -a : a;
	}
}
