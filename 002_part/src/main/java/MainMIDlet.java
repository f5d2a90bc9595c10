import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Placeholder for the suite's MainMIDlet (owned by part 002): only the members that the car racer
 * (003, RaceMIDlet) relies on.
 */
public class MainMIDlet extends MIDlet {

    public static int vibrationLevel;
    static MainMIDlet current;

    public MainMIDlet() {
        current = this;
    }

    public static void vibrate() {
        if (vibrationLevel > 0) Display.getDisplay(current).vibrate(vibrationLevel * 100);
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
