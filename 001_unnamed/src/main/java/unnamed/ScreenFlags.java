package unnamed;

/**
 * Set once the game scene has been built; nothing reads it.
 */
public final class ScreenFlags {
	/**
	 * The flag is static, so one value is shared by every screen.
	 */
	public static boolean ready;
}
