package unnamed;

import java.util.Random;

/**
 * Integer and angle helpers.
 */
public final class MathUtil {
	private static final Random rnd = new Random();

	public static int adjust(int value) {
		return FixedPoint.abs(value);
	}

	/** A random number from lo to hi, both included. */
	public static int random(int lo, int hi) {
		// The mask clears the sign bit so % is never negative. random(1, 6) gives 1..6. Needs hi
		// >= lo.
		return lo + (rnd.nextInt() & 0x7fffffff) % (hi - lo + 1);
	}

	public static boolean inRange(int v, int lo, int hi) {
		return v >= lo && v <= hi;
	}

	public static float sin(float a) {
		return (float) Math.sin(a);
	}

	public static float cos(float a) {
		return (float) Math.cos(a);
	}
}
