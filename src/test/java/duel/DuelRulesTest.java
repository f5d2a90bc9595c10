/*
 * Checks the duel outcomes, move legality and the swap question on the game's own board. One
 * session is started in BeforeClass with animations off, and each test begins with Duel.newGame.
 * duel rigs the two front pieces of a column and lets side 1 fight without any taps. It returns
 * the two fighters, then the pieces in front of each side afterwards. assertGone checks that a
 * loser is unplaced, has lost its sprite and was replaced by the piece behind it.
 */
package duel;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrenix.smartbunny.blindduel.GameScene;
import com.dorrenix.smartbunny.blindduel.MainPage;
import com.dorrenix.smartbunny.blindduel.Piece;

import harness.Emu;
import unnamed.Sprite;

/** The duel rules, move legality and the swap question, on the game's own board. */
public class DuelRulesTest {

    @BeforeClass
    public static void start() {
        Duel.start();
        Duel.animationOff();
    }

    /** Rigs the front pieces of a column and lets the player's one attack. */
    private static Piece[] duel(GameScene g, int col, int mine, int theirs) {
        Piece a = Duel.piece(1, 0, col), b = Duel.piece(0, 0, col);
        a.rank = mine;
        b.rank = theirs;
        // Calling fight directly skips the selection taps; after it the column's duel cell must be
        // empty again.
        g.sides[1].fight(a);
        assertNull(g.duelCells[col].image);
        // Entries 2 and 3 are the front pieces after the fight: a winner is still there, while a
        // loser's place is taken by the piece that closed up.
        return new Piece[] { a, b, Duel.piece(1, 0, col), Duel.piece(0, 0, col) };
    }

    private static void assertGone(Piece p, Piece next) {
        assertFalse(p.placed);
        assertNull(p.sprite);
        assertNotSame("the column closes up", p, next);
        assertNotNull(next);
    }

    @Test
    public void cobraEqualAndHigherRanks() {
        GameScene g = Duel.newGame();
        // Each column holds one rigged duel. Rank 1 against 5 removes both, rank 1 against 0 wins,
        // rank 0 against 1 loses, and 3 against 3 removes both.
        Piece[] d = duel(g, 0, 1, 5);
        assertGone(d[0], d[2]);
        assertGone(d[1], d[3]);
        d = duel(g, 1, 1, 0);
        assertSame("a cobra beats a hare", d[0], d[2]);
        assertGone(d[1], d[3]);
        d = duel(g, 2, 0, 1);
        assertSame(d[1], d[3]);
        assertGone(d[0], d[2]);
        d = duel(g, 3, 3, 3);
        assertGone(d[0], d[2]);
        assertGone(d[1], d[3]);
        d = duel(g, 4, 2, 6);
        assertSame("the higher rank wins", d[1], d[3]);
        // A computer winner stays face down with backPaint, a player winner shows its own rank's
        // paint.
        assertSame(g.backPaint, d[1].sprite.image);
        assertGone(d[0], d[2]);
        d = duel(g, 5, 7, 4);
        assertSame(d[0], d[2]);
        assertSame(g.piecePaints[7], d[0].sprite.image);
        assertGone(d[1], d[3]);
        assertFalse("both lions stand: play goes on", g.sceneMessageBox.visible);
    }

    @Test
    public void lionFallsEndsGame() {
        GameScene g = Duel.newGame();
        // Both lions are set to column 2's front pieces. Rank 7 against 7 removes both, which the
        // box reports as a tie.
        g.sides[1].lion = Duel.piece(1, 0, 2);
        g.sides[0].lion = Duel.piece(0, 0, 2);
        duel(g, 2, 7, 7);
        assertTrue(g.sceneMessageBox.visible);
        assertEquals("Game over, it is a tie!", g.sceneMessageBox.findSprite("txtMessage").text);
        Duel.tapOk();
        assertTrue(Emu.current() instanceof MainPage);
        // In the second game only the player's lion is set. Rank 7 meets rank 1, both go, and the
        // player loses.
        g = Duel.newGame();
        g.sides[1].lion = Duel.piece(1, 0, 4);
        duel(g, 4, 7, 1);
        assertEquals("a cobra takes the lion with it", "Game over, You lost!",
                g.sceneMessageBox.findSprite("txtMessage").text);
        Duel.tapOk();
        assertTrue(Emu.current() instanceof MainPage);
    }

    @Test
    public void moveForwardOnlyToAnAdjacentEmptyCell() throws Exception {
        GameScene g = Duel.newGame();
        // Clearing the front of column 3 gives two row-1 pieces an empty cell ahead: column 3's
        // piece straight on, column 2's piece diagonally.
        Duel.piece(1, 0, 3).remove();
        Piece p = Duel.piece(1, 1, 3), back = Duel.piece(1, 2, 3), side = Duel.piece(1, 1, 2);
        int actions = Duel.actions();
        Duel.tapCell(1, 1, 2);
        Duel.tapCell(1, 0, 3);
        assertSame("no diagonal move", side, Duel.piece(1, 1, 2));
        assertEquals(actions, Duel.actions());
        Duel.tapCell(1, 1, 3);
        Duel.tapCell(1, 0, 3);
        assertEquals(actions + 1, Duel.actions());
        // The moved piece may already be fighting after the computer's answer, so being unplaced
        // and engaged also passes.
        assertTrue(p.row == 0 && p.column == 3 || !p.placed && p.engaged);
        assertTrue("the piece behind closes up", back.row == 1 || !p.placed);
        assertNull(((Sprite) g.cells[1][2][3]).image);
    }

    @Test
    public void swapAsksOnlyForNeighboursOfAnotherRank() throws Exception {
        GameScene g = Duel.newGame();
        // Columns 0 and 2 of row 2 are two apart, so the second tap selects far instead of asking
        // to swap.
        Piece a = Duel.piece(1, 2, 0), far = Duel.piece(1, 2, 2);
        Duel.tapCell(1, 2, 0);
        Duel.tapCell(1, 2, 2);
        assertFalse(g.sceneMessageBox.visible);
        assertSame("a piece further off becomes the selection", far, Duel.field(g, "selected"));
        // Tapping the selected piece again clears the selection before the search.
        Duel.tapCell(1, 2, 2);
        Piece same = null;
        // Looks for two neighbours of equal rank and taps them. The break leaves the column loop,
        // and a found pair stops the row loop. When no pair exists, the check below is skipped.
        for (int r = 0; r < 3 && same == null; r++) {
            for (int c = 0; c < 5; c++) {
                if (Duel.piece(1, r, c).rank == Duel.piece(1, r, c + 1).rank) {
                    Duel.tapCell(1, r, c);
                    Duel.tapCell(1, r, c + 1);
                    same = Duel.piece(1, r, c + 1);
                    break;
                }
            }
        }
        if (same != null) {
            assertFalse(g.sceneMessageBox.visible);
            assertSame("a neighbour of the same rank becomes the selection", same, Duel.field(g, "selected"));
        }
        // a, at row 2 column 0, took part in no swap and must still stand there.
        assertSame(a, Duel.piece(1, 2, 0));
    }
}
