import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import harness.Emu;

/** Reads the puzzle's running state for the 002 tests. */
abstract class PuzzleProbe {

    /**
     * ARGB with full alpha, as Image.getRGB returns pixels.
     */
    static final int BLACK = 0xFF000000, GREEN = 0xFF28AA3C, GOLD = 0xFFE6B41E;

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField sees only a class's own fields, so the search walks up; when it is
        // still missing at the top class, the last NoSuchFieldException is thrown.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static int num(Object o, String name) throws Exception {
        // Throws if the field is null or does not hold an Integer.
        return (Integer) get(o, name);
    }

    static GameView view() {
        return (GameView) Emu.current();
    }

    static Object state() throws Exception {
        return get(view(), "state");
    }

    static int phase() throws Exception {
        return num(view(), "phase");
    }

    /** A pixel of what the device shows. */
    static int pixel(int x, int y) throws Exception {
        // The canvas's private back buffer holds what the device shows; one pixel of it is copied
        // out.
        Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
        f.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) f.get(view())).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    static void waitFor(String what, Emu.Condition c) {
        // Waits at most 15 s; the extra 100 ms lets one more frame run after the condition holds.
        Emu.waitFor(what, 15000, c);
        Emu.sleep(100);
    }

    static void waitMenuPage(int page) {
        // A page counts as reached only when no page change is pending (pendingState -1) and the
        // game is running (phase 0).
        waitFor("menu page " + page, () -> state() instanceof MenuScreen && phase() == 0
                && MenuScreen.currentState == page && num(state(), "pendingState") == -1);
    }

    static void waitPlay() {
        waitFor("the puzzle", () -> state() instanceof GameScreen && phase() == 0 && GameScreen.screenState == 0);
    }

    /** Moves the highlight of a menu page to row k with the DOWN key. */
    static void selectRow(int k) throws Exception {
        // At most six DOWN presses; fails if row k is not reached.
        for (int i = 0; i < 6 && num(state(), "selectedIndex") != k; i++) Emu.key(Emu.DOWN);
        assertEquals(k, num(state(), "selectedIndex"));
    }

    /** Starts the suite's puzzle entry and waits for its main menu. */
    static void startAtMenu() {
        Emu.start("MainMIDlet");
        waitMenuPage(0);
    }

    /** From the main menu, with keys: Play, puzzle number (0-2), Play (row 0) or Solution (row 1). */
    static void choose(int puzzle, int row) throws Exception {
        // Page 1 is the puzzle list, page 6 the choice between playing and the solution.
        selectRow(0);
        Emu.key(Emu.FIRE);
        waitMenuPage(1);
        selectRow(puzzle);
        Emu.key(Emu.FIRE);
        waitMenuPage(6);
        for (int i = 0; i < row; i++) Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        waitPlay();
    }

    /** Waits until the glasses stop moving. */
    static void settle() throws Exception {
        Object g = state();
        // Takes the state once, so the wait keeps reading the same game object.
        waitFor("the glasses to settle", () -> num(g, "animState") == 0);
    }
}
