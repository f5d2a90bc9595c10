package unnamed;

/**
 * Plain data holder with no behaviour.
 */
public final class TileInfo
{
	public short width;
	public short height;
	public short left;
	public short top;
	public boolean active;
	public boolean visible;
	public int frameIndex;
}
