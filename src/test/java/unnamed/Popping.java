package unnamed;

import java.lang.reflect.Field;

import harness.Emu;

/** Drives the balloon game from the suite's start: keys, touches and a balloon-aware shooter. */
final class Popping {

    private Popping() {
    }

    static void start() {
        Emu.start("main.PoppingManiaMIDlet");
        Emu.waitFor("the language list after loading", 15000,
                () -> GameScreen.state2 == 5 && !GameScreen2.instance.loading);
    }

    /** From the language list (first language) through the splashes and the sound prompt to the menu. */
    static void toMenu(boolean soundOn) {
        Emu.key(Emu.FIRE);
        Emu.waitFor("the sound prompt", 12000, () -> GameScreen.state2 == 4);
        // SOFT1 turns sound on, SOFT2 leaves it off.
        Emu.key(soundOn ? Emu.SOFT1 : Emu.SOFT2);
        Emu.waitFor("the title", 5000, () -> GameScreen.state2 == 3);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the main menu", 5000, () -> GameGlobals.activeScreen == 1);
    }

    /** Main menu: Play, then the mode row (0 normal, 1 challenge), then through the intro screens to play. */
    static BalloonGameScene play(int modeRow) {
        Emu.key(Emu.FIRE);
        Emu.waitFor("the mode page", 5000, () -> GameGlobals.menuPage == 7);
        for (int i = 0; i < modeRow; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
        Emu.waitFor("the game", 5000, () -> GameGlobals.activeScreen == 2);
        toPlay();
        return game();
    }

    /** Confirms the title and intro screens until the balloons fly. */
    static void toPlay() {
        // A new level brings new balloons, so no slot counts as already thrown at.
        java.util.Arrays.fill(thrownAt, -99);
        Emu.waitFor("play", 15000, () -> {
            if (playing()) {
                return true;
            }
            // FIRE is pressed only between loads, on the title and intro screens.
            if (!GameGlobals.stagedLoading && (GameGlobals.currentScreen == 14 || GameGlobals.currentScreen == 4)) {
                Emu.key(Emu.FIRE);
            }
            return false;
        });
    }

    static boolean playing() {
        return GameGlobals.currentScreen == 3 && !GameGlobals.stagedLoading;
    }

    static BalloonGameScene game() {
        return GameScreen2.instance.gameScene;
    }

    /** Moves the aim with the keys to y = aim. */
    static void aim(int aim) {
        while (BalloonGameScene.aimY != aim) {
            int before = BalloonGameScene.aimY;
            Emu.key(before < aim ? Emu.DOWN : Emu.UP);
            // Waits for each step, so one key moves the aim once. An aim the keys cannot reach
            // fails after 2 s.
            Emu.waitFor("the aim to move", 2000, () -> BalloonGameScene.aimY != before);
        }
    }

    /** Per balloon slot, the height at which a throw went at it: the same balloon gets one throw. */
    private static final int[] thrownAt = {-99, -99, -99, -99};

    /**
     * Throws (by key, or by touch when touch is set) as a balloon of the given type (-1 any) is
     * about to cross the aim line, until the pop count grows. Press and release go together so
     * the game takes the release before the throw ends and no throw chains on.
     */
    static void popOne(int type, boolean touch, long timeoutMs) {
        BalloonGameScene g = game();
        int before = g.popCount;
        long end = System.currentTimeMillis() + timeoutMs;
        while (g.popCount == before) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no balloon popped");
            }
            Emu.sleep(20);
            for (int i = 0; i < thrownAt.length; i++) {
                if (g.balloons[i].y > thrownAt[i]) {
                    thrownAt[i] = -99; // a balloon only rises: this is a new one in the slot
                }
            }
            // Waits while a throw is in flight, play is paused, or no throws are left.
            if (!playing() || g.throwing || g.balloonsToShoot == 0) {
                continue;
            }
            for (int i = 0; i < g.balloons.length; i++) {
                TileInfo b = g.balloons[i];
                if (!b.active || (type >= 0 && b.type != type) || b.y <= thrownAt[i]) {
                    continue;
                }
                // Estimated frames for the throw to reach the balloon's x, at least 2. Example: x
                // 50 gives (210 - 50) / 20 + 1 = 9 frames; at scrollSpeed 2 the balloon will be 18
                // px higher.
                int frames = Math.max(1, (210 - b.x) / 20) + 1;
                int y = b.y - g.scrollSpeed * frames;
                // Throws when the predicted height is within 8 px of the line just above aimY.
                if (Math.abs(y - (BalloonGameScene.aimY - 1)) <= 8) {
                    // Recording the height keeps a second throw off the same balloon.
                    thrownAt[i] = b.y;
                    int shots = g.shotIndex;
                    if (touch) {
                        Emu.pointerDown(60, 40);
                        Emu.pointerUp(60, 40);
                    } else {
                        Emu.keyDown(Emu.FIRE);
                        Emu.keyUp(Emu.FIRE);
                    }
                    // The next throw waits until this one has registered or play has stopped.
                    Emu.waitFor("the throw", 10000, () -> g.shotIndex != shots || !playing());
                    break;
                }
            }
        }
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Holds fire until the level ends (throws spent), as the rules need once the target is met. */
    static void finishLevel() {
        Emu.keyDown(Emu.FIRE);
        // Fire stays held until the play screen is left and no loading runs, and only then is
        // released.
        Emu.waitFor("the level to end", 60000, () -> GameGlobals.currentScreen != 3 && !GameGlobals.stagedLoading);
        Emu.keyUp(Emu.FIRE);
    }

    /** Moves the highlight of the in-game menu to a row and selects it. */
    static void pick(int row) {
        while (GameScreen2.selectedIndex != row) {
            int before = GameScreen2.selectedIndex;
            Emu.key(before < row ? Emu.DOWN : Emu.UP);
            Emu.waitFor("the highlight", 2000, () -> GameScreen2.selectedIndex != before);
        }
        Emu.key(Emu.FIRE);
    }
}
