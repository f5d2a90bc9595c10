import javax.microedition.lcdui.Display;

/**
 * Start class of the car racer: shows KeyInput, which has no thread of its own, and calls its
 * step() about every 33 ms while the MIDlet is active.
 */
public class RaceMIDlet extends MainMIDlet implements Runnable {

    private KeyInput canvas;
    private Thread loop;
    private boolean destroyed;

    protected void startApp() {
        if (canvas == null) {
            canvas = new KeyInput(this);
            GameState.sceneChanger = canvas;
            GameState.screenManager = canvas;
        }
        Display.getDisplay(this).setCurrent(canvas);
        // startApp also runs again after pauseApp; a loop thread starts only when none is running.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        // Clearing loop ends the run loop once its current step is over.
        loop = null;
        if (canvas != null) {
            canvas.pause();
        }
    }

    /** Exit chosen in the menu comes from inside step(): the loop releases once that step is over. */
    protected void destroyApp(boolean unconditional) {
        // Releasing here from inside step() would free the canvas in the middle of the step, so
        // run() releases it after the loop ends.
        boolean inStep = loop == Thread.currentThread();
        destroyed = true;
        loop = null;
        if (canvas != null && GameState.progress != null) {
            GameState.progress.save();
        }
        if (!inStep) {
            release();
        }
    }

    private synchronized void release() {
        if (canvas != null) {
            canvas.release();
            canvas = null;
        }
    }

    public void run() {
        Thread self = Thread.currentThread();
        while (loop == self) {
            long start = System.currentTimeMillis();
            // step and release both hold this monitor, so release never runs during a step.
            synchronized (this) {
                if (canvas != null) {
                    canvas.step();
                }
            }
            // Aims at 33 ms a frame; a slow step still sleeps 1 ms so that other threads get to
            // run.
            long wait = 33 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
        if (destroyed) {
            release();
        }
    }
}
