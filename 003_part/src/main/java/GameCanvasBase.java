import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

/**
 * Base of every scene that KeyInput runs: loadAssets once, then beginFrame, update, draw and
 * drawHud each frame, onHide when left. Holds the render resources the scenes share.
 */
public abstract class GameCanvasBase {

    // Landscape back buffer, its Graphics, and the canvas Graphics it is copied to rotated.
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    public static Graphics screenGraphics;
    public static Graphics3D graphics3D;
    public static Camera camera;
    public static ImageFont textFont;
    public static ImageFont titleFont;
    public static Background background = new Background();

    // Time of the last frame, the last frame's length in ms, and the race clock scenes advance.
    public static long lastFrameTime;
    public static int tickStep;
    public static int tickTime;

    // Frames counted over the last whole second.
    public int framesPerSecond;
    private int frames;
    private int frameMs;

    /**
     * tickStep is the real time since the last frame; frameMs keeps the part past each whole
     * second, so none of it is lost. With 300 ms frames, after the fourth frameMs is 200 and
     * framesPerSecond is 4.
     */
    public final void beginFrame() {
        long now = System.currentTimeMillis();
        tickStep = (int) (now - lastFrameTime);
        lastFrameTime = now;
        frames++;
        frameMs += tickStep;
        if (frameMs >= 1000) {
            frameMs -= 1000;
            framesPerSecond = frames;
            frames = 0;
        }
    }

    /** After a load the first frame measures no loading time, and the race clock restarts. */
    public static void resetTicks() {
        lastFrameTime = System.currentTimeMillis();
        tickStep = 0;
        tickTime = 0;
    }

    public abstract void loadAssets();

    public abstract void update();

    public abstract void draw();

    public abstract void drawHud();

    public abstract void onHide();
}
