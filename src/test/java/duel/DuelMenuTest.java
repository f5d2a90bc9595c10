package duel;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.dorrenix.smartbunny.blindduel.GameScene;
import com.dorrenix.smartbunny.blindduel.MainPage;

import harness.Emu;
import unnamed.Menu;
import unnamed.Sprite;

/** The suite's duel entry opens the main menu, which works with keys and touch. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelMenuTest {

    /**
     * Reads the i-th child of the MainMenu group on the current page.
     */
    private static Sprite item(int i) {
        return (Sprite) ((Menu) Duel.app.pPage.findObject("MainMenu")).group.getChild(i);
    }

    @Test
    public void a_suiteEntryOpensMenuWhoseFocusedItemWobbles() {
        Duel.start();
        assertTrue(Duel.app.pPage.getPageName().endsWith("MainEntry.txt"));
        assertEquals(1, item(0).state);
        java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
        // About 500 ms of samples. The focused item's offsetX must take at least two values, while
        // the unfocused second item stays at 16 throughout.
        for (int i = 0; i < 25; i++) {
            seen.add(item(0).offsetX);
            assertEquals(16, item(1).offsetX);
            Emu.sleep(20);
        }
        assertTrue("focused item wobbles: " + seen, seen.size() >= 2);
    }

    @Test
    public void b_keysAndTouchMoveThroughMenuNewGameAndExit() {
        Emu.key(Emu.DOWN);
        Duel.settle();
        assertEquals(0, item(0).state);
        assertEquals(1, item(1).state);
        // Two UPs from item 1 pass item 0 and wrap to the last item, Exit, at index 2.
        Emu.key(Emu.UP);
        Emu.key(Emu.UP);
        Duel.settle();
        assertEquals("up from the first item wraps to Exit", 1, item(2).state);
        // DOWN wraps from Exit back to item 0, New game, which FIRE opens.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Duel.settle();
        assertTrue("New game opens the game page", Emu.current() instanceof GameScene);
        assertTrue(Duel.app.pCanvas.getPageName().endsWith("GameCanvas.txt"));
        Duel.tapSettled(161, 299);
        assertTrue("the game's Menu button goes back", Emu.current() instanceof MainPage);
        Emu.pointerDown(120, 206);
        Emu.pointerUp(120, 206);
        Emu.waitFor("Exit ends the MIDlet", 3000, Emu::destroyed);
    }
}
