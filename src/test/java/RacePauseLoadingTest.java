/*
 * Starts the racer and goes to its main menu. It checks that the scene loader has a thread but is
 * not running. It then pauses the game twice through an emulated interrupt and resume, checking
 * canvas state 3 each time. The first pause is lifted by a key and the second by a tap at the
 * landscape buffer's centre.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import harness.Emu;

/** The loading screen runs between scenes; an interruption pauses, a key or touch resumes. */
public class RacePauseLoadingTest {

    @Test
    public void loadingThenPauseAndResume() throws Exception {
        RaceTests.toMainMenu();
        LoadingScreen loader = (LoadingScreen) RaceTests.field(RaceTests.canvas(), "sceneLoader");
        assertNotNull(RaceTests.field(loader, "thread"));
        assertFalse(loader.running);
        Emu.interrupt();
        Emu.resume();
        Emu.sleep(200);
        assertEquals(3, RaceTests.canvas().state);
        // The DOWN that lifts the pause must be used up by it. The state returns to 0, no key
        // stays held in keyState, and the menu selection stays on item 0.
        Emu.key(Emu.DOWN);
        assertEquals(0, RaceTests.canvas().state);
        assertEquals("the key that resumed is not held", 0, KeyInput.keyState);
        assertEquals(0, RaceTests.selected());
        Emu.interrupt();
        Emu.resume();
        Emu.sleep(200);
        assertEquals(3, RaceTests.canvas().state);
        RaceTests.tapBuffer(160, 120);
        assertEquals(0, RaceTests.canvas().state);
    }
}
