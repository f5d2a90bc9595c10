package unnamed;

/**
 * Rectangle: sprite-sheet regions, hit boxes and menu areas.
 */
public final class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	/**
	 * Overwrites all four fields at once. No value is checked or clamped.
	 */
	public final void setRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
