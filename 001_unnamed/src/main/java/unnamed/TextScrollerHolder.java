package unnamed;

/**
 * Flag cleared whenever a menu page is left; nothing reads it.
 */
public final class TextScrollerHolder {
	/**
	 * The flag is static, so one value serves every menu page.
	 */
	public static boolean scrolling;
}
