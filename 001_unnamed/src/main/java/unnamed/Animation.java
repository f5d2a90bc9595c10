package unnamed;

/**
 * One sprite-sheet animation: its poses and its length value.
 */
public final class Animation {
	public short poseCount;
	public short length;
	/**
	 * Poses of the animation; poseCount is stored beside them, not derived.
	 */
	public AnimPose[] poses;
}
