import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** Progress (language, unlocks, cups) is saved in the record store on exit, for the next start. */
public class RaceProgressTest {

    @Test
    public void progressKeptAcrossStarts() throws Exception {
        Emu.start("RaceMIDlet");
        RaceTests.waitScene("TitleScene");
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("CarMenuScreen");
        RaceTests.waitMenu(8);
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(2);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(0);
        // What a won race leaves in Progress.
        Progress.unlockedCars = 3;
        Progress.trophies[4] = 2;
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(5);
        Emu.key(Emu.FIRE);
        Emu.waitFor("MIDlet ended", 3000, Emu::destroyed);

        // The next start reads what the exit saved.
        Progress.language = 1;
        Progress.unlockedCars = 1;
        Progress.trophies[4] = 0;
        new Progress();
        assertEquals(5, Progress.language);
        assertEquals(3, Progress.unlockedCars);
        assertEquals(2, Progress.trophies[4]);
        assertTrue(Progress.stored);
    }
}
