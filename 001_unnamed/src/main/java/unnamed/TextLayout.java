package unnamed;

/**
 * Width of a text box.
 */
public final class TextLayout {
	/**
	 * This is the only field, and users set and read it directly.
	 */
	public int width;
}
