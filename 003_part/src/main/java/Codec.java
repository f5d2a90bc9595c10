import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packs the link race's messages: the client's key mask, and the host's car state as a run of
 * big-endian floats in the order RaceState fills the array.
 */
public class Codec {

    public static byte[] encodeKeys(int keys) {
        // The four bytes are sent high byte first, which is big-endian.
        return new byte[]{(byte) (keys >> 24), (byte) (keys >> 16), (byte) (keys >> 8), (byte) keys};
    }

    public static int decodeKeys(byte[] data) {
        // The 0xFF masks keep negative bytes from sign-extending into the higher bytes. data needs
        // at least four bytes.
        return (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
    }

    public static byte[] encodeState(float[] state) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < state.length; i++) {
                out.writeFloat(state[i]);
            }
        } catch (IOException e) {
        }
        // A ByteArrayOutputStream does not throw, so n floats always give 4n bytes.
        return bytes.toByteArray();
    }

    public static float[] decodeState(byte[] data) {
        // Bytes beyond the last multiple of 4 are ignored. Fewer than 4 bytes give an empty array.
        float[] state = new float[data.length / 4];
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            for (int i = 0; i < state.length; i++) {
                state[i] = in.readFloat();
            }
        } catch (IOException e) {
        }
        return state;
    }
}
