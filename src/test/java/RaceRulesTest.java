/*
 * Checks the racer's rules without driving the emulator. A key word and a twelve-float state must
 * survive the link codec's round trip. award() must grade lap-end times into cups. The private
 * finish(boolean), reached by reflection, must write trophies and unlocks into the static Progress
 * fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** The rules under the races: the link messages, the cups, and what a finish writes. */
public class RaceRulesTest {

    @Test
    public void codecKeepsKeysAndStateInRaceStatesOrder() {
        assertEquals(0x2051, Codec.decodeKeys(Codec.encodeKeys(0x2051)));
        // Per car slot: x, z, matrix entries 2 and 10; the last four stay unused.
        float[] state = {200.5f, -3.25f, 0.6f, -0.8f, -150f, 99.75f, -1f, 0f, 0, 0, 0, 0};
        assertArrayEquals(state, Codec.decodeState(Codec.encodeState(state)), 0f);
    }

    /**
     * lapEnds holds cumulative times in ms, so 37000, 66000, 115000 are laps of 37, 29 and 49 s;
     * elapsed is set to the last entry, the whole race time.
     */
    static RaceScene race(RaceScene race, int track, int... lapEnds) {
        GameState.trackNumber = track;
        race.lapEnds = lapEnds;
        race.elapsed = lapEnds[lapEnds.length - 1];
        return race;
    }

    @Test
    public void cupsFollowTheRaceInfosTimes() {
        // Track 5: laps of 37, 29 and 49 s. Track 4 (below): 33, 39 and 57 s.
        assertEquals("gold", 3, race(new RaceScene(), 5, 37000, 66000, 115000).award());
        // The cup numbers are not in rank order: silver is graded 1 and bronze 2, while gold is 3
        // and no cup 0.
        assertEquals("silver", 1, race(new RaceScene(), 5, 37000, 67000, 116000).award());
        assertEquals("bronze", 2, race(new RaceScene(), 5, 38000, 68000, 117000).award());
        assertEquals("none", 0, race(new RaceScene(), 5, 38000, 68000, 118000).award());
        // Track 1: 01:34 for the race.
        assertEquals("won", 3, race(new ResultScene(), 1, 30000, 60000, 94000).award());
        // 94000 ms is exactly 01:34, so a total of 94001 loses by one millisecond.
        assertEquals("lost", 0, race(new ResultScene(), 1, 30000, 60000, 94001).award());
    }

    static void finish(RaceScene race, boolean first) throws Exception {
        // finish is not public, so it is looked up and made accessible; anything it throws arrives
        // wrapped in an InvocationTargetException.
        Method finish = RaceScene.class.getDeclaredMethod("finish", boolean.class);
        finish.setAccessible(true);
        finish.invoke(race, first);
    }

    @Test
    public void aFinishWritesTheCareer() throws Exception {
        // Progress is created before the static fields are set, so the test starts from 4 unlocked
        // tracks and a silver (1) on track 4, which is kept at index 3.
        GameState.progress = new Progress();
        Progress.unlockedTracks = 4;
        Progress.trophies[3] = 1;
        finish(race(new RaceScene(), 4, 40000, 80000, 140000), true);
        assertEquals("no cup, nothing opens", 4, Progress.unlockedTracks);
        finish(race(new RaceScene(), 4, 30000, 60000, 90000), false);
        assertEquals("the other car came first", 4, Progress.unlockedTracks);
        // Laps of 34, 40 and 26 s on track 4 earn a bronze. Being the first to finish, it still
        // opens track 5 and, with it, car 2.
        finish(race(new RaceScene(), 4, 34000, 74000, 100000), true);
        assertEquals("a bronze does not replace a silver", 1, Progress.trophies[3]);
        assertEquals(5, Progress.unlockedTracks);
        assertEquals("track 5 opens car 2", 2, Progress.unlockedCars);
        finish(race(new RaceScene(), 4, 30000, 60000, 90000), true);
        assertEquals("gold replaces it", 3, Progress.trophies[3]);
        assertEquals("an older track opens nothing", 5, Progress.unlockedTracks);
        // quickRace is static and stays set after this test ends.
        GameState.quickRace = true;
        finish(race(new RaceScene(), 5, 30000, 60000, 90000), true);
        assertEquals("a quick race writes nothing", 0, Progress.trophies[4]);
        assertEquals(5, Progress.unlockedTracks);
    }
}
