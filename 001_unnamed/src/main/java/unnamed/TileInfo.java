/*
 * Mutable record of a tile's coordinates, type, frame index and flags.
 */
package unnamed;

public final class TileInfo
{
	public short y;
	public short spriteX;
	public short type;
	public short x;
	public boolean active;
	public boolean visible;
	public int frameIndex;
}
