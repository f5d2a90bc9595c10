/*
 * Checks the pouring rules on GameScreen objects the test builds itself. Each press feeds key bits
 * through GameView.previousKeys and drives update and render by hand, and fill reads the glasses
 * in units. a_ to c_ use the game's own glass image, e_ runs them again with a 90-pixel glass, and
 * d_ checks the live frame loop instead.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/** 002's puzzle rules, played on GameScreen directly while the MIDlet is held on its pause page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleRulesTest extends PuzzleProbe {

    /**
     * Bits written to previousKeys; a glass choice followed by an action makes one move.
     */
    static final int LEFT = 1024, RIGHT = 1, FILL = 4, POUR = 16, EMPTY = 8;

    @BeforeClass
    public static void pauseTheMidlet() throws Exception {
        startAtMenu();
        Emu.interrupt();
        Emu.sleep(200);
        GameState.deltaMs = 0;
    }

    /** Height of the glass image the puzzles are played with; 0 for the game's own. */
    static int glassHeight;

    /**
     * AppConfig is static, so level and mode are set before the screen is built. With glassHeight
     * set, the private glassImage is swapped for a blank image of that height and resetGame runs
     * again, so the unit is derived from it.
     */
    static GameScreen puzzle(int level, boolean solution) throws Exception {
        AppConfig.level = level;
        AppConfig.solutionMode = solution;
        GameScreen g = new GameScreen();
        g.enter();
        if (glassHeight > 0) {
            Field f = GameScreen.class.getDeclaredField("glassImage");
            f.setAccessible(true);
            f.set(g, Image.createImage(200, glassHeight));
            Method reset = GameScreen.class.getDeclaredMethod("resetGame");
            reset.setAccessible(true);
            reset.invoke(g);
        }
        return g;
    }

    /**
     * The keys stay in previousKeys for a single update, so they count as one press. Then up to
     * 100 further updates run without keys until animState is 0, and one render follows.
     */
    static void press(GameScreen g, int keys) throws Exception {
        GameView.previousKeys = keys;
        g.update();
        GameView.previousKeys = 0;
        for (int i = 0; i < 100 && num(g, "animState") != 0; i++) g.update();
        g.render();
    }

    /**
     * Integer division turns pixel heights into units: 66 pixels with an 11-pixel unit give 6.
     */
    static int[] fill(GameScreen g) throws Exception {
        int unit = num(g, "unitHeight");
        int[] h = (int[]) get(g, "fillHeights");
        return new int[] { h[0] / unit, h[1] / unit };
    }

    @Test
    public void a_eachPuzzleIsWinnableAndWinsOnlyWithTheRightGlassEmpty() throws Exception {
        // Puzzle 0's glasses hold 5 and 3 units (see c_): fill left 5,0; pour 2,3; empty right
        // 2,0; pour 0,2; fill left 5,2; pour 4,3; empty right 4,0, the goal 4. Puzzle 2's 7 and 4
        // reach 6 the same way.
        int[] viaLeft = { LEFT, FILL, LEFT, POUR, RIGHT, EMPTY, LEFT, POUR, LEFT, FILL, LEFT, POUR, RIGHT, EMPTY };
        int[] viaRight = { RIGHT, FILL, RIGHT, POUR, RIGHT, FILL, RIGHT, POUR, LEFT, EMPTY, RIGHT, POUR, RIGHT, FILL,
                RIGHT, POUR };
        int[][] plays = { viaLeft, viaRight, viaLeft };
        int[] goal = { 4, 5, 6 };
        for (int level = 0; level < 3; level++) {
            GameScreen g = puzzle(level, false);
            for (int i = 0; i < plays[level].length; i++) {
                assertNotEquals(42, num(g, "messageId"));
                press(g, plays[level][i]);
            }
            assertEquals("puzzle " + level, 42, num(g, "messageId"));
            assertArrayEquals(new int[] { goal[level], 0 }, fill(g));
            // Each move is a pair of presses, so 14 presses make 7 moves.
            assertEquals(plays[level].length / 2, num(g, "moveCount"));
        }
    }

    @Test
    public void b_eachScriptedSolutionEndsAtTheGoal() throws Exception {
        int[] goal = { 4, 5, 6 };
        for (int level = 0; level < 3; level++) {
            GameScreen g = puzzle(level, true);
            // The script holds two entries per move, and each POUR press plays the next move; a
            // press past the end adds nothing.
            int moves = ((int[]) get(g, "sequence")).length / 2;
            for (int i = 0; i < moves; i++) {
                assertEquals(27, num(g, "messageId"));
                press(g, POUR);
            }
            assertEquals(53, num(g, "messageId"));
            assertArrayEquals(new int[] { goal[level], 0 }, fill(g));
            press(g, POUR);
            assertEquals("the script has ended", moves, num(g, "sequenceUsed"));
        }
    }

    @Test
    public void c_refusedMovesDoNotCount() throws Exception {
        GameScreen g = puzzle(0, false);
        press(g, LEFT);
        press(g, POUR);
        assertEquals("nothing to pour", 39, num(g, "messageId"));
        press(g, LEFT);
        press(g, EMPTY);
        assertEquals("nothing to empty", 45, num(g, "messageId"));
        assertEquals(0, num(g, "moveCount"));
        press(g, LEFT);
        press(g, FILL);
        press(g, LEFT);
        press(g, FILL);
        assertEquals("already full", 44, num(g, "messageId"));
        press(g, RIGHT);
        press(g, FILL);
        press(g, LEFT);
        press(g, POUR);
        assertEquals("no room", 44, num(g, "messageId"));
        assertEquals(2, num(g, "moveCount"));
        // Filling both glasses gives 5 and 3; the refused fill and pour leave the count at 2.
        assertArrayEquals(new int[] { 5, 3 }, fill(g));
        press(g, LEFT);
        press(g, LEFT);
        assertEquals("picking the glass again cancels", 41, num(g, "messageId"));
        press(g, FILL);
        assertEquals(2, num(g, "moveCount"));
        press(g, RIGHT);
        press(g, EMPTY);
        press(g, LEFT);
        press(g, POUR);
        assertArrayEquals("a pour stops when the other glass is full", new int[] { 2, 3 }, fill(g));
        assertEquals(4, num(g, "moveCount"));
    }

    @Test
    public void d_frameLoopSurvivesAFailingFrame() throws Exception {
        // The MIDlet's frames run without the shared font for 300 ms. After it is restored, '7'
        // leaves the pause, and currentTime must still advance within 2 s.
        BitmapFont font = GameState.font;
        GameState.font = null;
        Emu.sleep(300);
        GameState.font = font;
        Emu.key('7');
        assertEquals(0, phase());
        long t = GameState.currentTime;
        Emu.waitFor("frames after the failing ones", 2000, () -> GameState.currentTime > t);
    }

    @Test
    public void e_anOddUnitPlaysTheSameWay() throws Exception {
        // a glass 90 pixels tall has an 11-pixel unit
        glassHeight = 90;
        try {
            // puzzle reads glassHeight, so the three earlier tests rerun on the 90-pixel glass;
            // finally restores 0 for the game's own image.
            assertEquals(11, num(puzzle(0, false), "unitHeight"));
            a_eachPuzzleIsWinnableAndWinsOnlyWithTheRightGlassEmpty();
            b_eachScriptedSolutionEndsAtTheGoal();
            c_refusedMovesDoNotCount();
        } finally {
            glassHeight = 0;
        }
    }
}
