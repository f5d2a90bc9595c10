package duel;

import java.lang.reflect.Field;

import com.dorrenix.smartbunny._gamebase.GenericApp;
import com.dorrenix.smartbunny.blindduel.GameScene;
import com.dorrenix.smartbunny.blindduel.MainPage;
import com.dorrenix.smartbunny.blindduel.Piece;

import harness.Emu;
import unnamed.Scene;
import unnamed.Sprite;

/** Drives the duel game as a player does: the suite's entry, the menus and taps on the board. */
final class Duel {
    static GenericApp app;

    /** Starts the game from the suite and waits for its main menu. */
    static GenericApp start() {
        app = (GenericApp) Emu.start("com.dorrenix.smartbunny.blindduel.App");
        Emu.waitFor("main menu", 5000, () -> Emu.current() instanceof MainPage && app.pPage.loaded);
        settle();
        return app;
    }

    /** Options, No animation, Back: the duel's animations are switched off by touch. */
    static void animationOff() {
        tapSettled(120, 166);
        tapSettled(120, 196);
        if (!app.disableAllAnimation) {
            throw new AssertionError("animation still on");
        }
        tapSettled(120, 236);
    }

    /** From the main menu (or a game, through its Menu button) to a new game. */
    static GameScene newGame() {
        Object old = game().sides[0];
        if (Emu.current() instanceof GameScene) {
            if (box().visible) {
                tapSettled(120, 189);
                tapSettled(165, 189);
            }
            if (Emu.current() instanceof GameScene) {
                tapSettled(161, 299);
            }
        }
        tapSettled(120, 126);
        GameScene g = game();
        if (Emu.current() != g || g.sides[0] == null || g.sides[0] == old) {
            throw new AssertionError("no new game");
        }
        return g;
    }

    static GameScene game() {
        return (GameScene) app.pCanvas;
    }

    static Piece piece(int side, int row, int col) {
        return game().sides[side].pieceAt(row, col);
    }

    /** Every board cell is in its own place (the cells are fixed slots). */
    static void assertCellsInPlace() {
        for (int i = 0; i < 42; i++) {
            Sprite s = i / 6 == 3 ? game().duelCells[i % 6]
                    : (Sprite) game().cells[i < 18 ? 0 : 1][i < 18 ? 2 - i / 6 : i / 6 - 4][i % 6];
            if (s.x != 21 + i % 6 * 33 || s.y != 6 + i / 6 * 33) {
                throw new AssertionError("cell out of place: " + s.node + " " + s.x + "," + s.y);
            }
        }
    }

    static Sprite button(String name) {
        return game().sceneMessageBox.findSprite(name);
    }

    static Scene box() {
        return game().sceneMessageBox;
    }

    /** Taps the centre of a cell; row -1 is the duel row. */
    static void tapCell(int side, int row, int col) {
        int screenRow = row == -1 ? 3 : side == 0 ? 2 - row : 4 + row;
        tapSettled(21 + col * 33 + 16, 6 + screenRow * 33 + 16);
    }

    static void tapYes() {
        tapSettled(75, 189);
    }

    static void tapNo() {
        tapSettled(165, 189);
    }

    static void tapOk() {
        tapSettled(120, 189);
    }

    static void tapSettled(int x, int y) {
        Emu.pointerDown(x, y);
        Emu.pointerUp(x, y);
        settle();
    }

    /** Waits until the game loop has handled all input and sleeps between frames. */
    static void settle() {
        final boolean[] delivered = { false };
        javax.microedition.lcdui.Display.getDisplay(app).callSerially(() -> delivered[0] = true);
        Emu.waitFor("input delivered", 5000, () -> delivered[0]);
        Emu.waitFor("game loop idle", 20000, () -> idle() && idle());
    }

    private static boolean idle() throws Exception {
        java.util.Vector events = (java.util.Vector) field(app, "events");
        Thread loop = (Thread) field(app, "loop");
        StackTraceElement[] st = loop == null ? new StackTraceElement[0] : loop.getStackTrace();
        Emu.sleep(20);
        int i = 1;
        while (i < st.length && !st[i].getClassName().endsWith("GenericApp")) {
            i++;
        }
        // idle: the loop sleeps between frames, not inside a game handler
        return events.isEmpty() && i < st.length && st[i].getMethodName().equals("run")
                && st[i - 1].getClassName().endsWith("Application");
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    static int actions() throws Exception {
        return ((Integer) field(app, "actionCount")).intValue();
    }

    /** The computer's "thinking" phase, which moves on in each of its turns. */
    static float computerTurns() throws Exception {
        Field f = com.dorrenix.smartbunny.blindduel.ComputerPlayer.class.getDeclaredField("wavePhase");
        f.setAccessible(true);
        return f.getFloat(null);
    }
}
