package unnamed;

/**
 * One part of a pose: position, frame index, flip bit and the bank it draws from.
 */
public final class SpritePart {
	public short x;
	public short y;
	/**
	 * frame is an index into the bank named by bank.
	 */
	public short frame;
	public boolean flipped;
	public byte bank;
}
