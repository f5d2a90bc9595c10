import java.lang.reflect.Field;

import harness.Emu;

/** Shared steps of the car racer's tests: start it as the suite does and reach its screens. */
final class RaceTests {

    private RaceTests() {
    }

    static KeyInput canvas() {
        return (KeyInput) Emu.current();
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static Object scene() throws Exception {
        return field(canvas(), "scene");
    }

    /** Waits until a scene of the named class runs. */
    static void waitScene(final String name) {
        Emu.waitFor(name, 8000, () -> canvas().state == 0 && scene().getClass().getName().equals(name));
    }

    /** Waits until the car menu shows the given screen, its items set up. */
    static void waitMenu(final int state) {
        Emu.waitFor("menu state " + state, 3000, () -> CarMenuScreen.state == state
                && ((Integer) field(scene(), "pendingState")).intValue() == -1);
        Emu.sleep(100);
    }

    static int selected() throws Exception {
        return ((Integer) field(scene(), "selectedIndex")).intValue();
    }

    /** Puts a text of the given tokens into the text font's table: 0 a space, 300 a line break, 301 the pen back left. */
    static void setText(int id, short[] tokens) throws Exception {
        ((short[][]) field(GameCanvasBase.textFont, "stringTable"))[id] = tokens;
    }

    /** Touches a point of the landscape buffer, which the screen shows turned a quarter. */
    static void tapBuffer(int x, int y) {
        Emu.tap(GameState.screenHeight - y, x);
    }

    /** Taps list item i of the car menu. */
    static void tapItem(int i) throws Exception {
        CarMenuScreen menu = (CarMenuScreen) scene();
        tapBuffer(menu.itemX[i] + 4, menu.itemY[i] + 5);
    }

    /** From the start: the title, the language list of the first start (English), main menu. */
    static void toMainMenu() {
        Emu.start("RaceMIDlet");
        waitScene("TitleScene");
        Emu.key(Emu.FIRE);
        waitScene("CarMenuScreen");
        waitMenu(8);
        Emu.key(Emu.FIRE);
        waitMenu(2);
        Emu.key(Emu.SOFT1);
        waitMenu(0);
    }

    /** Main menu, Play, then career (item 0) or quick race (item 1): the car select. */
    static void toCarSelect(boolean quick) {
        toMainMenu();
        Emu.key(Emu.FIRE);
        waitMenu(1);
        if (quick) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
        waitMenu(6);
    }

    /** From the career's car select: car 1, track 1, its race info, fire: track 1's race, before its start. */
    static RaceScene toFirstCareerRace() throws Exception {
        Emu.key(Emu.FIRE);
        waitMenu(7);
        Emu.key(Emu.FIRE);
        waitMenu(9);
        Emu.key(Emu.FIRE);
        waitScene("ResultScene");
        return (RaceScene) scene();
    }
}
