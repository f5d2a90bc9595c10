/**
 * A point or direction in 3D space. The operations return new vectors and leave this one as it is.
 */
public class Vec3 {

    public float x;
    public float y;
    public float z;

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3(Vec3 v) {
        this(v.x, v.y, v.z);
    }

    public Vec3 add(Vec3 v) {
        return new Vec3(x + v.x, y + v.y, z + v.z);
    }

    public Vec3 scale(float s) {
        return new Vec3(x * s, y * s, z * s);
    }

    /** The unit vector in this direction; a zero vector stays zero. */
    public Vec3 normalized() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // Only an exact zero is copied, because scaling by 1/0 would give NaN components.
        return length == 0 ? new Vec3(this) : scale(1 / length);
    }
}
