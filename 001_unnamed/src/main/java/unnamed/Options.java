package unnamed;

/**
 * Frame pacing of the canvas loop: when enabled, a frame lasts at least timeoutMs.
 */
public final class Options {
	/**
	 * Pacing applies only while enabled is true.
	 */
	public static boolean enabled;
	/**
	 * This is a minimum frame length in milliseconds.
	 */
	public static long timeoutMs;
}
