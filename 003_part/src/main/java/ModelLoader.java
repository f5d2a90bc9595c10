import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Object3D;

/**
 * Reads the game's resources: M3G models (the root object of the file) and raw data files.
 * Created once at start-up so that resources are read through the game's own class. A resource
 * that cannot be read is reported and gives null.
 */
public final class ModelLoader {

    private static ModelLoader loader;

    /**
     * load and loadData read through this instance; called before one exists they fail and report
     * null.
     */
    public ModelLoader() {
        loader = this;
    }

    public static Object3D load(String name) {
        try {
            // Element 0 of what Loader.load returns is taken as the model's root.
            return Loader.load(loadData(name), 0)[0];
        } catch (Exception e) {
            System.out.println("model " + name + " " + e);
            return null;
        }
    }

    public static Object3D loadModel(String name) {
        return load(name);
    }

    /** The whole resource as bytes. */
    public static byte[] loadData(String name) {
        try {
            InputStream in = loader.getClass().getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // A missing resource gives a null stream, so the read fails and is reported like any
            // other error.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            System.out.println("data " + name + " " + e);
            return null;
        }
    }
}
