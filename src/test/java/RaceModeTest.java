import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** Play leads to the choice of career or quick race, by key and by touch. */
public class RaceModeTest {

    @Test
    public void careerOrQuickRace() throws Exception {
        RaceTests.toMainMenu();
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(1);
        // Row 1 sets quick race; tapping row 0, career, clears it.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(6);
        assertTrue(GameState.quickRace);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(1);
        RaceTests.tapItem(0);
        RaceTests.waitMenu(6);
        assertFalse(GameState.quickRace);
    }
}
