import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** Job 5: race info for the chosen track, and fire starts that track's race scene. */
public class RaceInfoStartTest {

    @Test
    public void fireStartsTheTracksRace() throws Exception {
        RaceTests.toCarSelect(true);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(9);
        Emu.key(Emu.FIRE);
        // Quick race with car 1 runs track 1, a race of scene 3.
        RaceTests.waitScene("ResultScene");
        assertEquals(1, GameState.trackNumber);
        assertEquals(0, GameState.mapIndex);
        assertEquals(3, GameState.raceScreen);
        assertTrue(KeyInput.touchEnabled);
    }
}
