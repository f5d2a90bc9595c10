package harness;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts one MIDlet of the suite in MicroEmulator with no display, the way the
 * suite's JAD starts it (240x320 device, the JAD's app properties, RMS in memory), and drives it
 * with key and pointer events.
 */
public final class Emu {

    /** Key codes of MicroEmulator's default device. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private static MIDlet started;

    private Emu() {
    }

    /** Starts the MIDlet class with the suite's JAD properties; returns once it is current. */
    public static MIDlet start(String midletClass, String... extraArgs) {
        try {
            Headless headless = new Headless();
            // Headless keeps its Common in a private field, read by reflection so that parameters
            // can be set before the MIDlet starts.
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            Common common = (Common) f.get(headless);
            // The same options as a command line: in-memory RMS, a 240x320 device, and the suite's
            // JAD for app properties.
            List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory",
                    "--resizableDevice", "240", "320", "--usesystemclassloader",
                    "--propertiesjad", "src/main/jad/games-suite.jad"));
            // Extra options go before the MIDlet class, which must stay the last argument.
            args.addAll(Arrays.asList(extraArgs));
            args.add(midletClass);
            common.initParams(args, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            common.initMIDlet(false);
            started = MIDletBridge.getCurrentMIDlet();
            // Anything else current, such as a launcher, means the requested MIDlet never started.
            if (started == null || !started.getClass().getName().equals(midletClass)) {
                throw new IllegalStateException("MIDlet did not start: " + midletClass);
            }
            return started;
        } catch (Exception e) {
            // Wraps checked exceptions so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** True once the started MIDlet has ended (notifyDestroyed), when the launcher takes over. */
    public static boolean destroyed() {
        // Compares by identity, so any other current MIDlet, including none, counts as ended.
        return MIDletBridge.getCurrentMIDlet() != started;
    }

    private static DisplayAccess display() {
        // Once the MIDlet has ended its context is gone. This check fails with a clear message
        // instead of a null dereference.
        if (MIDletBridge.getMIDletContext(started) == null) {
            throw new IllegalStateException("the MIDlet has ended");
        }
        return MIDletBridge.getMIDletAccess(started).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    public static void keyDown(int keyCode) {
        display().keyPressed(keyCode);
    }

    /** Releases a key; after the MIDlet has ended there is nothing to release it to. */
    public static void keyUp(int keyCode) {
        if (!destroyed()) {
            display().keyReleased(keyCode);
        }
    }

    /** Presses and releases a key, with a short hold so that polling games see it. */
    public static void key(int keyCode) {
        keyDown(keyCode);
        sleep(120);
        keyUp(keyCode);
        sleep(120);
    }

    public static void pointerDown(int x, int y) {
        display().pointerPressed(x, y);
    }

    public static void pointerUp(int x, int y) {
        // As with keyUp: a tap that ends the MIDlet must not fail on its release.
        if (!destroyed()) {
            display().pointerReleased(x, y);
        }
    }

    public static void drag(int x, int y) {
        display().pointerDragged(x, y);
    }

    /** Touches and lifts at one point. */
    public static void tap(int x, int y) {
        pointerDown(x, y);
        sleep(120);
        pointerUp(x, y);
        sleep(120);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails the test with the message after timeoutMs. */
    public static void waitFor(String message, long timeoutMs, Condition condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        // Exceptions from the condition count as "not yet". The last one is kept for the timeout
        // message.
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Throwable t) {
                last = t;
            }
            sleep(20);
        }
        throw new AssertionError("timed out: " + message + (last == null ? "" : " (" + last + ")"));
    }

    /** Pause and resume as the device does on a phone call: hideNotify then showNotify. */
    public static void interrupt() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(started);
        access.pauseApp();
        // hideNotify is protected on Canvas, so it is reached by reflection after the MIDlet is
        // paused.
        call(current(), "hideNotify");
    }

    private static void call(Object target, String name) throws Exception {
        // getDeclaredMethod sees only one class's own methods, so the search walks up and the most
        // derived override wins. If no class declares the method, nothing is called.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                m.invoke(target);
                return;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
    }

    /** The other half of {@link #interrupt()}: showNotify and startApp again. */
    public static void resume() throws Exception {
        // Reverses interrupt(): the screen is shown again before the MIDlet restarts.
        call(current(), "showNotify");
        MIDletBridge.getMIDletAccess(started).startApp();
    }
}
