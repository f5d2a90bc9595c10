/*
 * Drives one MIDlet session, started once in start, through the puzzle's main menu and its pages
 * with emulated keys, taps and swipes, reading state through PuzzleProbe. Name order runs a_ to e_
 * in turn. Each test leaves page 0 for the next one, and e_, which ends the MIDlet, must stay
 * last.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/** 002 from the suite's start: splash, main menu, sound, about, help, interruption, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleMenuTest extends PuzzleProbe {

    /**
     * Set only after the splash wait passes, so a_ can report the splash as a test result.
     */
    static boolean splashSeen;

    @BeforeClass
    public static void start() throws Exception {
        Emu.start("MainMIDlet");
        Emu.waitFor("splash", 5000, () -> state() instanceof SplashScreen && phase() == 0);
        splashSeen = true;
        waitMenuPage(0);
    }

    @Test
    public void a_splashThenMainMenuWithKeysAndTouch() throws Exception {
        assertTrue(splashSeen);
        assertEquals(5, num(state(), "optionCount"));
        // the page fills the 240x320 screen: the OK icon sits in the bottom right corner
        assertEquals(GREEN, pixel(220, 300));
        // The highlight wraps: UP from row 0 reaches row 4, and DOWN from row 4 returns to row 0.
        Emu.key(Emu.UP);
        assertEquals(4, num(state(), "selectedIndex"));
        Emu.key(Emu.DOWN);
        assertEquals(0, num(state(), "selectedIndex"));
        // Rows start at y 89 and lie 40 apart, so y 169 is row 2, which opens page 3.
        Emu.tap(120, 89 + 40 * 2);
        waitMenuPage(3);
        Emu.tap(20, 300);
        waitMenuPage(0);
        assertEquals("a tap on a soft-key corner holds no key", 0, GameView.keyMask);
        // a swipe across, started near the edge, is a left key alone
        int row = num(state(), "selectedIndex");
        // A 105-pixel move left from x 235 must leave the highlighted row as it was, read neither
        // as a tap on a row nor as UP or DOWN.
        Emu.pointerDown(235, 40);
        Emu.drag(130, 40);
        Emu.pointerUp(130, 40);
        Emu.sleep(200);
        assertEquals(row, num(state(), "selectedIndex"));
    }

    @Test
    public void b_volumeStepsOfTwentyFiveTurnMusicOffAndOn() throws Exception {
        selectRow(1);
        Emu.key(Emu.FIRE);
        waitMenuPage(2);
        // A fresh session starts at full volume. Each LEFT takes off 25, so four reach 0 and
        // switch sound off, and one RIGHT gives 25 and sound again.
        assertEquals(100, GameFlags.volume);
        for (int i = 0; i < 4; i++) Emu.key(Emu.LEFT);
        assertEquals(0, GameFlags.volume);
        assertFalse(GameFlags.soundOn);
        Emu.key(Emu.RIGHT);
        assertEquals(25, GameFlags.volume);
        assertTrue(GameFlags.soundOn);
        // swipes across the middle of the screen act as left and right
        Emu.pointerDown(170, 160);
        Emu.drag(60, 160);
        Emu.pointerUp(60, 160);
        Emu.sleep(200);
        assertEquals(0, GameFlags.volume);
        assertFalse(GameFlags.soundOn);
        Emu.pointerDown(60, 160);
        Emu.drag(170, 160);
        Emu.pointerUp(170, 160);
        Emu.sleep(200);
        assertEquals(25, GameFlags.volume);
        assertTrue(GameFlags.soundOn);
        assertEquals("a swipe holds no key", 0, GameView.keyMask & (4 | 8));
        Emu.tap(20, 300);
        waitMenuPage(0);
    }

    @Test
    public void c_aboutAndScrollingHelp() throws Exception {
        selectRow(2);
        Emu.key(Emu.FIRE);
        waitMenuPage(3);
        Emu.key(Emu.SOFT1);
        waitMenuPage(0);
        Emu.tap(120, 89 + 40 * 3);
        waitMenuPage(4);
        float top = MenuScreen.scrollPosition;
        Emu.key(Emu.DOWN);
        assertEquals(1, num(state(), "scrollStep"));
        assertTrue(MenuScreen.scrollPosition > top);
        // drag the thumb down the track
        float thumb = MenuScreen.scrollPosition;
        // Grabs the thumb at x 225, 10 pixels below its position, and drags it 30 pixels. The
        // sleeps let frames see the press and the move apart, and the thumb must follow the full
        // 30, more than one step.
        Emu.pointerDown(225, (int) thumb + 10);
        Emu.sleep(100);
        Emu.drag(225, (int) thumb + 40);
        Emu.sleep(200);
        Emu.pointerUp(225, (int) thumb + 40);
        assertTrue(MenuScreen.scrollPosition >= thumb + 30);
        assertTrue(num(state(), "scrollStep") > 1);
        for (int i = 0; i < 20 && !(Boolean) get(state(), "textEndShown"); i++) Emu.key(Emu.DOWN);
        assertTrue("the end of the help text is reached", (Boolean) get(state(), "textEndShown"));
        Emu.key(Emu.SOFT1);
        waitMenuPage(0);
    }

    @Test
    public void d_interruptionShowsPauseTextUntilKeyOrTouch() throws Exception {
        for (int way = 0; way < 2; way++) {
            Emu.interrupt();
            Emu.sleep(300);
            // Phase 3 is the pause; the black corner pixel shows the pause page drawn over the
            // green OK icon.
            assertEquals(3, phase());
            assertEquals("the pause page is on screen", BLACK, pixel(220, 300));
            Emu.resume();
            Emu.sleep(300);
            // Resuming alone keeps the pause page up; only the next input, key '7' on the first
            // pass or a tap on the second, brings phase 0 back.
            assertEquals(3, phase());
            if (way == 0) Emu.key('7'); else Emu.tap(120, 20);
            Emu.sleep(300);
            assertEquals(0, phase());
            assertEquals(GREEN, pixel(220, 300));
        }
        assertEquals("the key that resumed is not held", 0, GameView.keyMask & 4096);
    }

    @Test
    public void e_exitEndsTheMidlet() throws Exception {
        // y 249 is row 4, page 5, where FIRE ends the MIDlet.
        Emu.tap(120, 89 + 40 * 4);
        waitMenuPage(5);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the MIDlet to end", 3000, Emu::destroyed);
    }
}
