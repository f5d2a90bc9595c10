package unnamed;

/**
 * Timer settings of a screen.
 */
public final class TickTimer {
	public boolean repeating;
	public boolean started;
	/**
	 * This is a long, like millisecond values from System.currentTimeMillis.
	 */
	public long intervalMillis;
}
