import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Emu;

/** Career track select; tracks above the unlocked ones are locked. */
public class RaceTrackSelectTest {

    @Test
    public void twelveTracksLockedAboveUnlocked() throws Exception {
        RaceTests.toCarSelect(false);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(7);
        CarMenuScreen menu = (CarMenuScreen) RaceTests.scene();
        assertEquals(1, menu.trackNumber);
        Emu.key(Emu.LEFT);
        assertEquals(12, menu.trackNumber);
        Emu.key(Emu.FIRE);
        Emu.sleep(200);
        assertEquals(7, CarMenuScreen.state);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        assertEquals(2, menu.trackNumber);
        // A second unlocked track, with a gold cup on the first, can be taken.
        Progress.unlockedTracks = 2;
        Progress.trophies[0] = 3;
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(9);
        assertEquals(2, menu.trackNumber);
    }
}
