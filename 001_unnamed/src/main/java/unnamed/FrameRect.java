package unnamed;

/**
 * Source rectangle of one sprite-sheet frame, in stream order.
 */
public final class FrameRect {
	public short srcX;
	public short srcY;
	public short width;
	public short height;

	/**
	 * Arguments in stream order: source x, source y, width, height.
	 */
	public FrameRect(short srcX, short srcY, short width, short height) {
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
	}
}
