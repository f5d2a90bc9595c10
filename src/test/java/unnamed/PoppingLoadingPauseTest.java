/*
 * Checks that an interrupt and a resume, sent as soon as a current screen exists, leave the game
 * paused. The paused flag must come on within 10 s with state2 at 5. One FIRE key must then clear
 * it while state2 stays at 5 and loading ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import harness.Emu;

/** An interruption during loading shows the pause screen once loading ends; a key resumes. */
public class PoppingLoadingPauseTest {

    @Test
    public void interruptedWhileLoadingPausesUntilAKey() throws Exception {
        Emu.start("main.PoppingManiaMIDlet");
        Emu.waitFor("the canvas", 3000, () -> Emu.current() != null);
        Emu.interrupt();
        Emu.resume();
        Emu.waitFor("the pause screen", 10000, () -> GameScreen2.paused);
        Emu.sleep(300);
        assertEquals(5, GameScreen.state2);
        Emu.key(Emu.FIRE);
        Emu.waitFor("resumed", 3000, () -> !GameScreen2.paused);
        Emu.sleep(300);
        assertEquals("the key only resumes", 5, GameScreen.state2);
        assertFalse(GameScreen2.instance.loading);
    }
}
