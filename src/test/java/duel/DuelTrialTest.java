/*
 * Plays the duel up to its trial limit. Nineteen moves answered No count as actions without a
 * message. The twentieth is carried out, then raises a modal trial message with no computer turn,
 * and OK leaves for MainPage. A second game hits the message on its first move, and the record
 * store keeps the count.
 */
package duel;

import static org.junit.Assert.*;

import org.junit.Test;

import com.dorrenix.smartbunny.blindduel.GameScene;
import com.dorrenix.smartbunny.blindduel.MainPage;
import com.dorrenix.smartbunny.blindduel.Piece;

import harness.Emu;

/** The 20th action ends the trial, in this game and the next. */
public class DuelTrialTest {

    @Test
    public void twentiethActionEndsTheTrial() throws Exception {
        Duel.start();
        GameScene g = Duel.newGame();
        int c = 0;
        // Finds the first pair of neighbouring pieces in row 1 whose ranks differ, so each tap
        // pair below asks a question.
        while (Duel.piece(1, 0, c).rank == Duel.piece(1, 0, c + 1).rank) {
            c++;
        }
        Piece a = Duel.piece(1, 0, c);
        // Taken before the limit so the asserts after it can show the computer took no turn.
        float turns = Duel.computerTurns();
        for (int i = 1; i < 20; i++) {
            Duel.tapCell(1, 0, c);
            Duel.tapCell(1, 0, c + 1);
            Duel.tapNo();
            assertEquals("each answered question counts", i, Duel.actions());
            assertFalse(g.sceneMessageBox.visible);
        }
        Duel.tapCell(1, 0, c);
        Duel.tapCell(1, 0, c + 1);
        Duel.tapYes();
        assertEquals("the 20th action is carried out", c + 1, a.column);
        Duel.assertCellsInPlace();
        assertTrue(g.sceneMessageBox.visible);
        assertTrue(g.sceneMessageBox.findSprite("txtMessage").text.startsWith("Trial"));
        // Here visible is an int, so 1 means shown.
        assertEquals(1, g.sceneMessageBox.findSprite("btnOk").visible);
        assertEquals("the computer does not answer", turns, Duel.computerTurns(), 0f);
        Duel.tapCell(1, 0, 0);
        assertTrue("the message is modal", g.sceneMessageBox.visible);
        Duel.tapOk();
        assertTrue("OK leaves the game", Emu.current() instanceof MainPage);

        g = Duel.newGame();
        turns = Duel.computerTurns();
        Duel.tapCell(1, 0, 5);
        Duel.tapCell(1, -1, 5);
        assertTrue("a new game does not lift the limit", g.sceneMessageBox.visible);
        assertTrue(g.sceneMessageBox.findSprite("txtMessage").text.startsWith("Trial"));
        assertEquals(turns, Duel.computerTurns(), 0f);
        Duel.assertCellsInPlace();
        Duel.tapOk();
        assertTrue(Emu.current() instanceof MainPage);
        byte[] kept = javax.microedition.rms.RecordStore.openRecordStore("trial", false).getRecord(1);
        // 21 is one past the twenty actions of the first game.
        assertEquals("the count is kept for the next start", 21, kept[1]);
    }
}
