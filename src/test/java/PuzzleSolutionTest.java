/*
 * Picks puzzle 1's solution by taps alone, then plays its eight scripted moves, alternating a tap
 * and key '5', each advancing sequenceUsed by one until the left glass holds 5 units.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import harness.Emu;

/** 002: choose puzzle 2's solution by touch and play it move by move to its end. */
public class PuzzleSolutionTest extends PuzzleProbe {

    @Test
    public void eachTapPlaysTheNextScriptedMove() throws Exception {
        startAtMenu();
        Emu.tap(120, 89);
        waitMenuPage(1);
        // Puzzle rows start at y 109 and lie 45 apart; the next page's rows start at 136 and lie
        // 48 apart, and row 1 there is Solution.
        Emu.tap(120, 109 + 45);
        waitMenuPage(6);
        Emu.tap(120, 136 + 48);
        waitPlay();
        assertEquals(1, AppConfig.level);
        assertTrue(AppConfig.solutionMode);
        Object game = state();
        for (int i = 1; i <= 8; i++) {
            if (i % 2 == 1) Emu.tap(120, 150); else Emu.key('5');
            settle();
            assertEquals(i, num(game, "sequenceUsed"));
            assertEquals(i == 8 ? 53 : 27, num(game, "messageId"));
        }
        int[] fill = (int[]) get(game, "fillHeights");
        assertEquals(5 * num(game, "unitHeight"), fill[0]);
        assertEquals(0, fill[1]);
        Emu.key(Emu.SOFT2);
        waitMenuPage(0);
    }
}
