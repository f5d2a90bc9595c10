/**
 * One point of a track's spline: where the road runs and which way it points there.
 */
public class TrackNode {

    public Vec3 position;
    public Vec3 direction;

    /**
     * Keeps the given vectors themselves, so changing them moves the node.
     */
    public TrackNode(Vec3 position, Vec3 direction) {
        this.position = position;
        this.direction = direction;
    }
}
