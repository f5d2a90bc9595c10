// Stand-in for JSR-184 Texture2D (javax.microedition.m3g): keeps its blending mode; no image.
package javax.microedition.m3g;

public class Texture2D extends Object3D {

    private int blending = 228;

    /**
     * Takes any value, unlike M3G, which throws IllegalArgumentException for unknown functions.
     */
    public void setBlending(int func) {
        blending = func;
    }
}
