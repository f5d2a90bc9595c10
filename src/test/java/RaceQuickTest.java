import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Emu;

/** A quick race with a car still locked in the career, on that car's track. */
public class RaceQuickTest {

    @Test
    public void quickRaceRunsOnTheCarsTrack() throws Exception {
        RaceTests.toCarSelect(true);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(9);
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("RaceScene");
        assertEquals(3, GameState.carNumber);
        assertEquals(10, GameState.trackNumber);
        final RaceScene race = (RaceScene) RaceTests.scene();
        Emu.key(Emu.FIRE);
        Emu.waitFor("racing", 2000, () -> race.phase == 0);
        final Car car = race.cars[race.playerIndex];
        Emu.keyDown(Emu.UP);
        Emu.keyDown(Emu.LEFT);
        // From node 0 at x 200 the road runs along z; left, seen from behind, is towards +x.
        Emu.waitFor("the car drives and steers", 4000, () -> car.speed > 10 && car.dist > 0.5f && car.posX > 203);
        Emu.keyUp(Emu.LEFT);
        RaceCareerTest.nearFinish(race, 0);
        Emu.waitFor("finished", 4000, () -> race.phase == 4);
        Emu.keyUp(Emu.UP);
        assertEquals("all laps in time: gold", 3, race.cup);
        assertEquals("a quick race leaves the career as it was", 0, Progress.trophies[9]);
        assertEquals(1, Progress.unlockedTracks);
    }
}
