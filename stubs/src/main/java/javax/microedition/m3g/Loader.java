// Stand-in for JSR-184 Loader (javax.microedition.m3g): does not parse the file; every model
// comes back as a Group holding one Mesh whose Appearance has one Texture2D.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {

    private Loader() {
    }

    /**
     * Null data gives IOException here, where M3G throws NullPointerException.
     */
    public static Object3D[] load(byte[] data, int offset) throws IOException {
        if (data == null || offset >= data.length) {
            throw new IOException("no data");
        }
        Appearance appearance = new Appearance();
        appearance.setTexture(0, new Texture2D());
        Group group = new Group();
        group.addChild(new Mesh(appearance));
        return new Object3D[] { group };
    }
}
