import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A track's spline, read from a /k2N.sp file: a big-endian int node count, then per node six
 * floats, the position x, y, z and the direction x, y, z. The nodes form a closed loop in driving
 * order; node 0 is the start and finish line.
 */
public class Track {

    public TrackNode[] nodes;

    public Track(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The count comes first. A count past the end of the data stops the read with an
            // EOFException, which is printed and leaves the later nodes null.
            nodes = new TrackNode[in.readInt()];
            for (int i = 0; i < nodes.length; i++) {
                // Java evaluates arguments left to right, so each Vec3 takes its three floats in
                // file order, position before direction.
                Vec3 position = new Vec3(in.readFloat(), in.readFloat(), in.readFloat());
                nodes[i] = new TrackNode(position, new Vec3(in.readFloat(), in.readFloat(), in.readFloat()));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
