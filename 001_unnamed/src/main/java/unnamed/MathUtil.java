package unnamed;

/**
 * Integer helpers.
 */
public final class MathUtil {

	public static int adjust(int value) {
		return FixedPoint.abs(value);
	}
}
