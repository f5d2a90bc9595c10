/**
 * A car on the track. It drives along the track's spline: up (key bit 1) speeds it up, down (2)
 * brakes and backs, left (4) and right (8) move it across the road while they are held. dist is
 * how far along the spline it is, in nodes (node i at i); laps counts each pass of node 0 forwards.
 * On the client the host's state places it instead (setNetState). Car 1 is the host's, car 2 the
 * client's.
 */
public class Car extends Model3D {

    private static final float MAX_SPEED = 60;
    private static final float ACCELERATION = 30;
    private static final float BRAKING = 60;
    private static final float STEERING = 15;
    private static final float HALF_WIDTH = 8;

    public Track track;
    public float posX;
    public float posY;
    public float posZ;
    public float speed;
    public float dist;
    public int laps;
    private float side;
    private int keys;

    /** The player's own car is the one picked in the car select; the other device's is car id. */
    public Car(int id) {
        // The own car is car 1 on the host and car 2 on the client, and it uses carNumber when
        // that is above 0. For example, a client with carNumber 3 loads /car3.m3g for car 2 and
        // /car1.m3g for car 1.
        super(ModelLoader.loadModel("/car" + (GameState.isHost == (id == 1) && GameState.carNumber > 0 ? GameState.carNumber : id) + ".m3g"));
    }

    public void setPosition(float x, float y, float z) {
        posX = x;
        posY = y;
        posZ = z;
        super.setPosition(x, y, z);
    }

    /** Finds the car's place on the track from its position; a car behind the line starts a lap down. */
    public void init() {
        dist = locate(posX, posZ);
        // A car past the middle of the track sits just behind node 0. Starting at -1 makes its
        // first crossing give lap 0.
        laps = dist > track.nodes.length / 2 ? -1 : 0;
        place();
        updateTransform();
    }

    public void setKeys(int keys) {
        this.keys = keys;
    }

    public void simulate(float dt) {
        if ((keys & 1) != 0) {
            speed += ACCELERATION * dt;
        } else if ((keys & 2) != 0) {
            speed -= BRAKING * dt;
        } else {
            // With no key held, speed decays by speed*dt. With dt 0.1, the car loses 10% per step.
            speed -= speed * dt;
        }
        // Reversing is capped at a quarter of top speed, -15.
        speed = Math.max(-MAX_SPEED / 4, Math.min(MAX_SPEED, speed));
        if ((keys & 4) != 0) {
            side -= STEERING * dt;
        }
        if ((keys & 8) != 0) {
            side += STEERING * dt;
        }
        side = Math.max(-HALF_WIDTH, Math.min(HALF_WIDTH, side));
        // dist must be below the node count here. postUpdate has to wrap it before the next
        // simulate, or nodes[i] is out of range.
        int i = (int) dist;
        Vec3 a = track.nodes[i].position;
        Vec3 b = track.nodes[(i + 1) % track.nodes.length].position;
        float length = (float) Math.sqrt((b.x - a.x) * (b.x - a.x) + (b.z - a.z) * (b.z - a.z));
        // dist moves in nodes, not distance. At speed 60 with dt 0.1 on a 40-long segment, it
        // gains 0.15. Segments shorter than 1 are treated as length 1, so equal nodes cannot
        // divide by zero.
        dist += speed * dt / Math.max(length, 1);
    }

    /** Counts a lap when dist passes node 0, then puts the car and its matrix at the new place. */
    public void postUpdate() {
        int n = track.nodes.length;
        // The loops also cope with a step larger than one whole track.
        while (dist >= n) {
            dist -= n;
            laps++;
        }
        while (dist < 0) {
            dist += n;
            laps--;
        }
        place();
        updateTransform();
    }

    /** The car as the host sent it: position and the heading entries 2 and 10 of its matrix. */
    public void setNetState(float x, float z, float m2, float m10) {
        int n = track.nodes.length;
        float newDist = locate(x, z);
        // A jump of more than half the track is read as crossing node 0. With 20 nodes, going from
        // 19.5 to 0.3 gives -19.2, which is below -10, so a lap is added.
        if (newDist - dist < -n / 2) {
            laps++;
        } else if (newDist - dist > n / 2) {
            laps--;
        }
        dist = newDist;
        posX = x;
        posZ = z;
        // Height is taken from the node itself, without interpolation.
        posY = track.nodes[(int) dist].position.y;
        matrix[2] = m2;
        matrix[10] = m10;
    }

    /** Builds the matrix from the position and the heading: a turn about the y axis. */
    public void updateTransform() {
        // The x axis (m0, m8) is the heading (m2, m10) turned a quarter turn about y. The y axis
        // stays straight up.
        matrix[0] = matrix[10];
        matrix[8] = -matrix[2];
        matrix[1] = matrix[4] = matrix[6] = matrix[9] = 0;
        matrix[5] = 1;
        super.setPosition(posX, posY, posZ);
    }

    /** Puts the shared camera behind and above the car, looking ahead of it. */
    public void updateCamera() {
        Camera camera = GameCanvasBase.camera;
        // The camera sits 30 behind and 12 above the car, and looks at a point 20 ahead and 3 up.
        camera.setPosition(posX - matrix[2] * 30, posY + 12, posZ - matrix[10] * 30);
        camera.lookAt(camera.matrixValue(3), camera.matrixValue(7), camera.matrixValue(11),
                posX + matrix[2] * 20, posY + 3, posZ + matrix[10] * 20, 0, 1, 0);
    }

    /** Position and heading from dist and the offset across the road. */
    private void place() {
        int i = (int) dist;
        float t = dist - i;
        Vec3 a = track.nodes[i].position;
        Vec3 b = track.nodes[(i + 1) % track.nodes.length].position;
        Vec3 forward = new Vec3(b.x - a.x, 0, b.z - a.z).normalized();
        // The side offset runs along (-forward.z, forward.x), which is perpendicular to the road.
        posX = a.x + (b.x - a.x) * t - forward.z * side;
        posY = a.y + (b.y - a.y) * t;
        posZ = a.z + (b.z - a.z) * t + forward.x * side;
        matrix[2] = forward.x;
        matrix[10] = forward.z;
    }

    /** dist of the spline point nearest to x, z. */
    private float locate(float x, float z) {
        TrackNode[] nodes = track.nodes;
        int n = nodes.length;
        int nearest = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            float dx = x - nodes[i].position.x;
            float dz = z - nodes[i].position.z;
            if (dx * dx + dz * dz < best) {
                best = dx * dx + dz * dz;
                nearest = i;
            }
        }
        Vec3 a = nodes[nearest].position;
        Vec3 b = nodes[(nearest + 1) % n].position;
        float sx = b.x - a.x;
        float sz = b.z - a.z;
        // t is the projection onto the segment from nearest to the next node. Segments shorter
        // than 1 count as length 1.
        float t = ((x - a.x) * sx + (z - a.z) * sz) / Math.max(sx * sx + sz * sz, 1);
        // A negative t means the point lies before nearest, so the incoming segment is used.
        // Subtracting 1 measures that position back from nearest.
        if (t < 0) {
            a = nodes[(nearest + n - 1) % n].position;
            b = nodes[nearest].position;
            sx = b.x - a.x;
            sz = b.z - a.z;
            t = ((x - a.x) * sx + (z - a.z) * sz) / Math.max(sx * sx + sz * sz, 1) - 1;
        }
        float d = nearest + Math.min(Math.max(t, -1), 1);
        // The result is wrapped into 0..n. Nearest 0 with t -0.4 gives n - 0.4.
        return d < 0 ? d + n : d >= n ? d - n : d;
    }
}
