import javax.microedition.lcdui.Display;

/**
 * Start class of the car racer: shows KeyInput, which has no thread of its own, and calls its
 * step() about every 33 ms while the MIDlet is active.
 */
public class RaceMIDlet extends MainMIDlet implements Runnable {

    private KeyInput canvas;
    private Thread loop;

    protected void startApp() {
        if (canvas == null) {
            canvas = new KeyInput(this);
            GameState.sceneChanger = canvas;
            GameState.screenManager = canvas;
        }
        Display.getDisplay(this).setCurrent(canvas);
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        loop = null;
        if (canvas != null) {
            canvas.pause();
        }
    }

    protected synchronized void destroyApp(boolean unconditional) {
        loop = null;
        if (canvas != null) {
            if (GameState.progress != null) {
                GameState.progress.save();
            }
            canvas.release();
            canvas = null;
        }
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (loop == self) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (canvas != null) {
                    canvas.step();
                }
            }
            long wait = 33 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }
}
