// Stand-in for JSR-184 Background (javax.microedition.m3g): keeps its settings; clears nothing.
package javax.microedition.m3g;

public class Background extends Object3D {

    private Image2D image;
    private boolean colorClear = true;
    private int color;

    public void setImage(Image2D image) {
        this.image = image;
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setColor(int argb) {
        color = argb;
    }
}
