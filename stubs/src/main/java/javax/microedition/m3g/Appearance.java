// Stand-in for JSR-184 Appearance (javax.microedition.m3g): holds the texture units.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    private final Texture2D[] textures = new Texture2D[2];

    /**
     * Two texture units are fixed here, while M3G reports the count per device.
     */
    public Texture2D getTexture(int index) {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }
}
