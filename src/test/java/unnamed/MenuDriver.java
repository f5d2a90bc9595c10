/*
 * Walks the balloon game from launch to its main menu by waiting on static game fields between key
 * presses. It then gives tests helpers that wait for a menu page, tap rows and the right soft
 * corner, confirm intro screens and read private fields by reflection.
 */
package unnamed;

import java.lang.reflect.Field;

import harness.Emu;

/** Reaches the balloon game's main menu from the suite's start; page waits, row taps, lookups. */
final class MenuDriver {

    static void toMenu() {
        Emu.start("main.PoppingManiaMIDlet");
        Emu.waitFor("language list", 20000, () -> GameScreen.state2 == 5 && !GameScreen2.instance.loading);
        Emu.key(Emu.FIRE);
        Emu.waitFor("sound prompt", 20000, () -> GameScreen.state2 == 4);
        Emu.key(Emu.SOFT2);
        Emu.waitFor("title", 5000, () -> GameScreen.state2 == 3);
        // This tap at the centre of the 240x320 screen leaves the title for menu page 0.
        Emu.tap(120, 160);
        page(0);
    }

    /** Waits for menu page p. */
    static void page(int p) {
        Emu.waitFor("menu page " + p, 5000, () -> GameGlobals.activeScreen == 1 && GameScene.currentMenu == p);
        Emu.sleep(150);
    }

    static void tapRow(int row) {
        Emu.tap(120, GameScreen2.buttonRects[row] + 10);
    }

    static void tapRight() {
        Emu.tap(230, 305);
    }

    /** Confirms the game's title and intro screens until play runs. */
    static void toPlay() {
        Emu.waitFor("play", 15000, () -> {
            // Each poll that finds screen 14 or 4 presses FIRE again, so any number of intro
            // screens get confirmed.
            if (GameGlobals.currentScreen == 3 && !GameGlobals.stagedLoading) {
                return true;
            }
            if (!GameGlobals.stagedLoading && (GameGlobals.currentScreen == 14 || GameGlobals.currentScreen == 4)) {
                Emu.key(Emu.FIRE);
            }
            return false;
        });
    }

    static Object field(Object target, String name) throws Exception {
        // Looks only in the runtime class, not its superclasses.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static Screen screen(int index) throws Exception {
        return ((Screen[]) field(Screen.listener, "screens"))[index];
    }

    static MenuModel menu() throws Exception {
        return ((GameScene) screen(1)).menuModel;
    }

    static GameGlobals globals() {
        return (GameGlobals) Screen.payload;
    }
}
