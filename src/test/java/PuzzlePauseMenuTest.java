/*
 * Plays puzzle 0 in a fresh session and walks GameScreen.screenState through help (5), play (0),
 * the pause menu (1), the restart and exit confirmations (2 and 4) and volume (3), asserting each
 * state right after the key or tap that changes it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import harness.Emu;

/** 002: in-game help and the pause menu (resume, restart, volume, exit to the main menu). */
public class PuzzlePauseMenuTest extends PuzzleProbe {

    static void row(int k) {
        // Pause menu rows start at y 88 and lie 48 apart.
        Emu.tap(120, 88 + 48 * k);
    }

    @Test
    public void helpAndPauseMenu() throws Exception {
        startAtMenu();
        choose(0, 0);
        Object game = state();
        Emu.key(Emu.SOFT1);
        assertEquals(5, GameScreen.screenState);
        Emu.key(Emu.DOWN);
        assertEquals(1, num(game, "scrollSteps"));
        float thumb = MenuScreen.scrollPosition;
        Emu.pointerDown(225, (int) thumb + 10);
        Emu.sleep(100);
        Emu.drag(225, (int) thumb + 40);
        Emu.sleep(200);
        Emu.pointerUp(225, (int) thumb + 40);
        assertTrue("the thumb follows the finger", MenuScreen.scrollPosition >= thumb + 30);
        Emu.key(Emu.SOFT1);
        assertEquals(0, GameScreen.screenState);

        // Picks the left glass and fills it, which is one move; settle waits for the animation to
        // end.
        Emu.key('1');
        Emu.key('4');
        settle();
        assertEquals(1, num(game, "moveCount"));
        Emu.key(Emu.SOFT2);
        assertEquals(1, GameScreen.screenState);
        // Sound is off while paused and comes back when row 0 resumes play.
        assertFalse(GameFlags.soundOn);
        row(0);
        assertEquals(0, GameScreen.screenState);
        assertTrue(GameFlags.soundOn);
        assertEquals(1, num(game, "moveCount"));

        Emu.key(Emu.SOFT2);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        assertEquals("restart asks first", 2, GameScreen.screenState);
        // SOFT1 cancels the restart; a second FIRE and a tap bottom-right confirm it, which clears
        // the moves and the fill.
        Emu.key(Emu.SOFT1);
        assertEquals(1, GameScreen.screenState);
        assertEquals(1, num(game, "moveCount"));
        Emu.key(Emu.FIRE);
        Emu.tap(220, 300);
        assertEquals(0, GameScreen.screenState);
        assertEquals(0, num(game, "moveCount"));
        assertEquals(0, ((int[]) get(game, "fillHeights"))[0]);

        Emu.key(Emu.SOFT2);
        row(2);
        assertEquals(3, GameScreen.screenState);
        Emu.key(Emu.LEFT);
        assertEquals(75, GameFlags.volume);
        // Volume moves by 25 from its full start.
        Emu.key(Emu.RIGHT);
        assertEquals(100, GameFlags.volume);
        Emu.key(Emu.SOFT1);
        assertEquals(1, GameScreen.screenState);

        row(3);
        assertEquals("exit asks first", 4, GameScreen.screenState);
        Emu.key(Emu.FIRE);
        waitMenuPage(0);
    }
}
