/*
 * Plays the duel by touch on one session, started once in BeforeClass with animations switched
 * off. The tests run in no fixed order, so each starts a game of its own, mostly through
 * Duel.newGame, which closes any open game first. Pieces are read through Duel.piece and their
 * sprites in g.cells, indexed as side, row, column. Side 0 is the computer's face-down side, side
 * 1 the player's. Each action is counted by actionCount, and a computer reply shows as a change of
 * ComputerPlayer's wavePhase. assertClosedUp requires that no piece stands behind an empty cell of
 * its column.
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

/** Each move of play, from the suite's start (main menu, New game), by touch. */
public class DuelPlayTest {

    @BeforeClass
    public static void start() {
        Duel.start();
        Duel.animationOff();
    }

    /** The column of two side-by-side front pieces of different rank, or -1. */
    private static int swapPair(int row) {
        // c stops at 4 so that c + 1 stays within the six columns. Only side 1, the player's, is
        // searched.
        for (int c = 0; c < 5; c++) {
            Piece a = Duel.piece(1, row, c), b = Duel.piece(1, row, c + 1);
            if (a != null && b != null && a.rank != b.rank) {
                return c;
            }
        }
        return -1;
    }

    /**
     * Row 0 is the front; a piece in row r with row r - 1 empty means the column has a gap before
     * it.
     */
    private static void assertClosedUp() {
        for (int s = 0; s < 2; s++) {
            for (int c = 0; c < 6; c++) {
                for (int r = 1; r < 3; r++) {
                    assertFalse("gap in front of " + s + "/" + r + "/" + c,
                            Duel.piece(s, r, c) != null && Duel.piece(s, r - 1, c) == null);
                }
            }
        }
    }

    @Test
    public void newGamePlacesBothSidesOneByOne() {
        GameScene g = Duel.game();
        // A game left open by another test is first left through its Menu button at (161, 299).
        if (Emu.current() == g) {
            Duel.tapSettled(161, 299);
        }
        Object old = g.sides[0];
        // The tap is sent without settle, so the loop below can sample the board while the pieces
        // are still being placed.
        Emu.pointerDown(120, 126);
        Emu.pointerUp(120, 126);
        java.util.HashSet<Integer> shown = new java.util.HashSet<Integer>();
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s while sides[0] is still the old object. Each pass counts how many of
        // the 36 cells have an image and keeps the counts strictly between 0 and 36 seen while the
        // scene is shown.
        while (g.sides[0] == old && System.currentTimeMillis() < end) {
            int n = 0;
            for (int i = 0; i < 36; i++) {
                // i maps to side i / 18, row i / 6 % 3 and column i % 6; for example i = 25 is
                // side 1, row 1, column 1.
                Sprite cell = (Sprite) g.cells[i / 18][i / 6 % 3][i % 6];
                n += cell != null && cell.image != null ? 1 : 0;
            }
            if (g.isShown() && n > 0 && n < 36) {
                shown.add(n);
            }
        }
        assertTrue("placements seen one by one: " + shown, shown.size() >= 2);
        Duel.settle();
        for (int s = 0; s < 2; s++) {
            int count = 0;
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 6; c++) {
                    Piece p = Duel.piece(s, r, c);
                    // A null piece would throw at p.sprite before this point, so a count of 18
                    // means every cell of the 3 by 6 grid holds a piece.
                    count++;
                    assertSame(p.sprite, g.cells[s][r][c]);
                    // Ranks 6 and up must stand in row 2, ranks 4 and 5 in row 1, and rank 1
                    // behind row 0; lower ranks may stand anywhere.
                    if (p.rank >= 6) {
                        assertEquals("lion and leopard at the back", 2, r);
                    } else if (p.rank >= 4) {
                        assertEquals("elephants and rhinos in the middle", 1, r);
                    } else if (p.rank == 1) {
                        assertTrue("cobras behind the front", r > 0);
                    }
                    if (s == 0) {
                        assertSame("computer pieces face down", g.backPaint, p.sprite.image);
                        // Computer pieces are labelled by cell in reading order: row 1, column 2
                        // gets 'A' + 8, which is 'I'.
                        assertEquals(String.valueOf((char) ('A' + r * 6 + c)), p.sprite.text);
                    } else {
                        assertSame("own pieces face up", g.piecePaints[p.rank], p.sprite.image);
                    }
                }
            }
            assertEquals(18, count);
        }
    }

    @Test
    public void selectDeselectAndMark() throws Exception {
        GameScene g = Duel.newGame();
        // actionCount is read before the taps so the test can show that selecting and marking
        // leave it unchanged.
        int actions = Duel.actions();
        Sprite cell = (Sprite) g.cells[1][1][2];
        Duel.tapCell(1, 1, 2);
        assertEquals("halo on the selected piece", 1, cell.state);
        assertSame(Duel.piece(1, 1, 2), Duel.field(g, "selected"));
        Duel.tapCell(1, 1, 2);
        assertEquals(0, cell.state);
        assertNull(Duel.field(g, "selected"));
        // Tapping an enemy piece toggles its bright flag and switches its font between the two
        // bitmap fonts.
        Piece enemy = Duel.piece(0, 2, 4);
        Duel.tapCell(0, 2, 4);
        assertTrue(enemy.bright);
        assertEquals(g.getFont("bitmapfontPropBright"), enemy.sprite.font);
        Duel.tapCell(0, 2, 4);
        assertFalse(enemy.bright);
        assertEquals(g.getFont("bitmapfontProp"), enemy.sprite.font);
        assertEquals("selecting and marking are no actions", actions, Duel.actions());
    }

    @Test
    public void moveSidewaysRefusesBackwardsAndTooFar() throws Exception {
        GameScene g = Duel.newGame();
        // Gaps at the back of both columns 2, as duels leave them.
        Duel.piece(1, 2, 2).remove();
        Duel.piece(0, 2, 2).remove();
        int c = 2, from = 3, far = 4;
        Piece p = Duel.piece(1, 2, from), q = Duel.piece(1, 2, far), front = Duel.piece(1, 1, c);
        int actions = Duel.actions();
        // The row-1 piece of column 2 is selected and the empty cell behind it tapped; the piece
        // must keep row 1.
        Duel.tapCell(1, 1, c);
        Duel.tapCell(1, 2, c);
        assertEquals("backwards is refused", 1, front.row);
        // Column 4 is two columns from the gap in column 2, so this move must be refused.
        Duel.tapCell(1, 2, far);
        Duel.tapCell(1, 2, c);
        assertEquals("too far is refused", far, q.column);
        // Column 3's back piece tries the gap of the same column and row on the computer's side, a
        // cell of the other grid.
        Duel.tapCell(1, 2, from);
        Duel.tapCell(0, 2, c);
        assertEquals("the computer's empty cell is refused", from, p.column);
        assertEquals(actions, Duel.actions());
        // wavePhase moves on in each computer turn, so a changed value after the move shows that
        // the computer answered.
        float before = Duel.computerTurns();
        // Column 3 to column 2 is one step sideways into the gap: it counts as one action and
        // empties the old cell's image.
        Duel.tapCell(1, 2, from);
        Duel.tapCell(1, 2, c);
        assertEquals(c, p.column);
        assertSame(p.sprite, g.cells[1][p.row][c]);
        assertNull(((Sprite) g.cells[1][2][from]).image);
        assertEquals(actions + 1, Duel.actions());
        assertFalse("the computer answers", before == Duel.computerTurns());
        assertClosedUp();
    }

    @Test
    public void swapAfterYesNothingAfterNo() throws Exception {
        GameScene g = Duel.newGame();
        // c is the left column of two side-by-side front pieces of different rank on the player's
        // side.
        int c = swapPair(0);
        Piece a = Duel.piece(1, 0, c), b = Duel.piece(1, 0, c + 1);
        float before = Duel.computerTurns();
        Duel.tapCell(1, 0, c);
        Duel.tapCell(1, 0, c + 1);
        assertTrue(Duel.box().visible);
        assertEquals(1, Duel.button("btnNo").visible);
        // A tap on the board while the question is shown must leave the box open.
        Duel.tapCell(1, 1, 0);
        assertTrue("the question is modal", Duel.box().visible);
        Duel.tapNo();
        assertFalse(Duel.box().visible);
        assertSame(a, Duel.piece(1, 0, c));
        assertSame(b, Duel.piece(1, 0, c + 1));
        assertEquals("no answer after No", before, Duel.computerTurns(), 0f);
        Duel.tapCell(1, 0, c);
        Duel.tapCell(1, 0, c + 1);
        Duel.tapYes();
        assertEquals(c + 1, a.column);
        assertEquals(c, b.column);
        // The computer may duel right after the swap and remove a, so the sprite check applies
        // only while a is still placed.
        assertTrue("the piece shows in its new cell, unless the computer's answer took it",
                !a.placed || a.sprite == g.cells[1][0][c + 1] && a.sprite.image == g.piecePaints[a.rank]);
        assertFalse("the computer answers", before == Duel.computerTurns());
    }

    @Test
    public void duelHigherRankWinsLoserToTombPiecesCloseUp() throws Exception {
        Duel.newGame();
        Piece mine = Duel.piece(1, 0, 3), theirs = Duel.piece(0, 0, 3), next = Duel.piece(0, 1, 3);
        // Ranks 6 against 2 are rigged in column 3's front pieces before the attack, so the
        // outcome is known.
        mine.rank = 6;
        theirs.rank = 2;
        float before = Duel.computerTurns();
        Duel.tapCell(1, 0, 3);
        // Row -1 is the duel row, screen row 3; tapping it in the selected piece's column starts
        // the fight.
        Duel.tapCell(1, -1, 3);
        assertTrue(mine.engaged && theirs.engaged);
        assertFalse("the loser is gone", theirs.placed);
        assertTrue("the winner is back in front, unless the computer's answer took it",
                mine.placed ? mine.row == 0 && mine.column == 3 : !next.placed || next.engaged);
        assertNull(Duel.game().duelCells[3].image);
        assertFalse("the computer answers", before == Duel.computerTurns());
        assertClosedUp();
    }

    /** The computer's hidden letters by cell, and how many of your pieces stand. */
    private static String computerBoard() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 36; i++) {
            Piece p = Duel.piece(i / 18, i / 6 % 3, i % 6);
            b.append(p == null ? '-' : i < 18 ? p.label : '+');
        }
        return b.toString();
    }

    @Test
    public void computerAnswersEachAction() throws Exception {
        GameScene g = Duel.newGame();
        // A swap keeps every '+' where it was, so any change in the string comes from the
        // computer's answer.
        int c = swapPair(1);
        String before = computerBoard();
        Duel.tapCell(1, 1, c);
        Duel.tapCell(1, 1, c + 1);
        Duel.tapYes();
        assertFalse("the computer swapped, moved or fought: " + before, before.equals(computerBoard()));
        Duel.assertCellsInPlace();
        for (int i = 0; i < 18; i++) {
            Sprite cell = (Sprite) g.cells[0][i / 6][i % 6];
            // After the answer, every computer cell's letter offset must be back at 10, 10.
            assertTrue("letters back at rest", cell.offsetX == 10 && cell.offsetY == 10);
        }
    }

    @Test
    public void gameEndsWhenLionFalls() throws Exception {
        GameScene g = Duel.newGame();
        Piece mine = Duel.piece(1, 0, 1), theirs = Duel.piece(0, 0, 1);
        // Their front piece in column 1 becomes the computer's lion at rank 7. The player's rank-1
        // piece attacks it, and the game must end with a win.
        g.sides[0].lion = theirs;
        theirs.rank = 7;
        mine.rank = 1;
        float before = Duel.computerTurns();
        Duel.tapCell(1, 0, 1);
        Duel.tapCell(1, -1, 1);
        assertTrue(Duel.box().visible);
        assertEquals("Game over, You won!", Duel.box().findSprite("txtMessage").text);
        assertEquals(1, Duel.button("btnOk").visible);
        assertEquals(0, Duel.button("btnYes").visible);
        assertEquals("no answer after the end", before, Duel.computerTurns(), 0f);
        Duel.tapOk();
        assertTrue("back to the main menu", Emu.current() instanceof MainPage);
        // Leaving the ended game clears sides[0].
        assertNull(g.sides[0]);
    }

    @Test
    public void helpFromTheGameAndSounds() throws Exception {
        GameScene g = Duel.newGame();
        // The button at (79, 299) opens help; the one at (120, 279) closes it.
        Duel.tapSettled(79, 299);
        assertTrue(g.sceneHelp.visible);
        Duel.tapCell(1, 0, 0);
        assertEquals("help is modal", 0, ((Sprite) g.cells[1][0][0]).state);
        Duel.tapSettled(120, 279);
        assertFalse(g.sceneHelp.visible);
        String[] sounds = { "click", "sword", "fighting", "won", "lost" };
        // Each sound resource must read as a WAVE file through javax.sound, and playSound is then
        // called with it. The call with an unknown name must not throw.
        for (int i = 0; i < sounds.length; i++) {
            assertEquals(javax.sound.sampled.AudioFileFormat.Type.WAVE, javax.sound.sampled.AudioSystem
                    .getAudioFileFormat(getClass().getResourceAsStream("/sounds/" + sounds[i] + ".wav")).getType());
            g.playSound(sounds[i]);
        }
        g.playSound("none");
    }
}
