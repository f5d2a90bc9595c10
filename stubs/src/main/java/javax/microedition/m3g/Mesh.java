// Stand-in for JSR-184 Mesh (javax.microedition.m3g): one submesh with its Appearance; no geometry.
package javax.microedition.m3g;

public class Mesh extends Node {

    private final Appearance appearance;

    Mesh(Appearance appearance) {
        this.appearance = appearance;
    }

    /**
     * The index is ignored, unlike M3G, which checks it against the submesh count.
     */
    public Appearance getAppearance(int index) {
        return appearance;
    }
}
