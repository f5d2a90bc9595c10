package unnamed;

/**
 * Flag cleared whenever a menu page is left; nothing reads it yet.
 */
public final class TextScrollerHolder {
	public static boolean scrolling;
}
