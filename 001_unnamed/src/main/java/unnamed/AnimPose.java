package unnamed;

/**
 * One pose of an animation: its parts and its width.
 */
public final class AnimPose {
	/**
	 * Count stored with the pose; it is not derived from parts.
	 */
	public short partCount;
	public short width;
	public SpritePart[] parts;
}
