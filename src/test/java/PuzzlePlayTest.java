import static org.junit.Assert.*;

import org.junit.Test;

import harness.Emu;

/** 002: choose a puzzle with keys, play it with keys and touch to the win screen, back to the menu. */
public class PuzzlePlayTest extends PuzzleProbe {

    /**
     * Indexes into both the key table and the tap table of move: glasses are tapped at y 250,
     * actions at y 60.
     */
    static final int LEFT_GLASS = 0, RIGHT_GLASS = 1, FILL = 2, POUR = 3, EMPTY = 4;

    static void move(int what, boolean touch) throws Exception {
        if (touch) {
            int[][] at = { { 65, 250 }, { 175, 250 }, { 58, 60 }, { 119, 60 }, { 180, 60 } };
            Emu.tap(at[what][0], at[what][1]);
        } else {
            // Keys 1 and 2 pick a glass; 4, 5 and 6 fill, pour and empty.
            Emu.key(new int[] { '1', '2', '4', '5', '6' }[what]);
        }
        settle();
    }

    @Test
    public void choosePuzzleThreeThenPlayItToTheWinScreen() throws Exception {
        startAtMenu();
        choose(2, 0);
        assertEquals(2, AppConfig.level);
        assertFalse(AppConfig.solutionMode);
        Object game = state();
        // the game page fills the screen: help and pause icons in the bottom corners
        assertEquals(GREEN, pixel(20, 300));
        assertEquals(GOLD, pixel(220, 300));
        // an arrow key in play is let go as it was pressed
        Emu.key(Emu.DOWN);
        assertEquals("no key is held", 0, GameView.keyMask);
        // 7 and 4 units, goal 6: fill left, pour, empty right, pour, fill left, pour, empty right
        int[] moves = { FILL, POUR, EMPTY, POUR, FILL, POUR, EMPTY };
        int[] glass = { LEFT_GLASS, LEFT_GLASS, RIGHT_GLASS, LEFT_GLASS, LEFT_GLASS, LEFT_GLASS, RIGHT_GLASS };
        for (int i = 0; i < moves.length; i++) {
            // Odd moves are played by touch, so both inputs play every kind of move.
            boolean touch = i % 2 == 1;
            move(glass[i], touch);
            // Each move is a glass pick, which shows message 10, then an action; only the seventh
            // action wins (message 42).
            assertEquals(10, num(game, "messageId"));
            move(moves[i], touch);
            assertEquals(i + 1, num(game, "moveCount"));
            assertEquals(i == 6, num(game, "messageId") == 42);
        }
        int unit = num(game, "unitHeight");
        int[] fill = (int[]) get(game, "fillHeights");
        // Worked: 7/0, 3/4, 3/0, 0/3, 7/3, 6/4, 6/0: six units left, the right glass empty.
        assertEquals(6 * unit, fill[0]);
        assertEquals(0, fill[1]);
        Emu.sleep(200);
        assertEquals("the win overlay is drawn", GOLD, pixel(220, 300));
        // The tap on the win overlay's corner returns to the main menu.
        Emu.tap(220, 300);
        waitMenuPage(0);
    }
}
