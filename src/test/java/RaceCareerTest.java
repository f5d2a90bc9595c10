import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** Career races on a track of each race scene, driven, finished and rewarded. */
public class RaceCareerTest {

    /**
     * Halts the race, moves the player's car to just before the line of its last lap and the race
     * clock on by the given time, resumes.
     */
    static void nearFinish(RaceScene race, int laterMs) {
        // The race is halted so the frame loop cannot race the edits below.
        Emu.key(Emu.SOFT2);
        Emu.waitFor("halted", 2000, () -> race.phase == 1);
        // Moving startTime back and simTime forward by the same amount makes the race clock read
        // laterMs more.
        race.startTime -= laterMs;
        race.simTime += laterMs;
        Car car = race.cars[race.playerIndex];
        float[] eye = GameCanvasBase.camera.matrix;
        // The camera position is the translation column of its 4x4 matrix, entries 3, 7 and 11.
        float dx = eye[3] - car.posX, dy = eye[7] - car.posY, dz = eye[11] - car.posZ;
        // Worked: sqrt(900 + 144) is about 32.3.
        assertEquals("the camera follows 30 behind and 12 above the car", Math.sqrt(30 * 30 + 12 * 12),
                Math.sqrt(dx * dx + dy * dy + dz * dz), 0.5);
        // Last lap, half a node before the end of the spline, so the line is crossed soon after
        // resuming.
        car.laps = RaceScene.LAPS - 1;
        car.dist = race.trackSpline.nodes.length - 0.5f;
        Emu.key(Emu.SOFT1);
    }

    @Test
    public void careerRacesEndWithResultAndUnlock() throws Exception {
        RaceTests.toCarSelect(false);
        final RaceScene race = RaceTests.toFirstCareerRace();
        assertEquals(2, race.phase);
        Emu.key(Emu.FIRE);
        Emu.waitFor("racing", 2000, () -> race.phase == 0);
        final Car car = race.cars[race.playerIndex];
        // UP stays held through nearFinish, so the car drives over the line once the race resumes.
        Emu.keyDown(Emu.UP);
        Emu.waitFor("the car drives while up is held", 4000, () -> car.speed > 10 && car.dist > 0.5f);
        nearFinish(race, 0);
        Emu.waitFor("finished", 4000, () -> race.phase == 4);
        Emu.keyUp(Emu.UP);
        assertEquals("won within 01:34: gold", 3, race.cup);
        // Track 1 keeps its cup at trophies[0]; winning it opens track 2.
        assertEquals(3, Progress.trophies[0]);
        assertEquals(2, Progress.unlockedTracks);
        // Lowered in memory, then a new Progress must read 2 back from storage.
        Progress.unlockedTracks = 1;
        new Progress();
        assertEquals("the unlock is saved", 2, Progress.unlockedTracks);

        // The score card, then the car menu's race info, here for track 4, a three-lap-time race.
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("ScoreScene");
        // With four tracks open, the race offered next is track 4.
        Progress.unlockedTracks = 4;
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("CarMenuScreen");
        RaceTests.waitMenu(9);
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("RaceScene");
        final RaceScene laps = (RaceScene) RaceTests.scene();
        Emu.key(Emu.FIRE);
        Emu.waitFor("racing", 2000, () -> laps.phase == 0);
        Emu.keyDown(Emu.UP);
        // Laps of 30 s (within 33), 40 s (over 39) and the rest (within 57): silver.
        laps.lapEnds[0] = 30000;
        laps.lapEnds[1] = 70000;
        nearFinish(laps, 100000);
        Emu.waitFor("finished", 4000, () -> laps.phase == 4);
        Emu.keyUp(Emu.UP);
        assertEquals(1, laps.cup);
        assertEquals(1, Progress.trophies[3]);
        // Finishing track 4 opens track 5.
        assertEquals("track 5 opens, and with it car 2", 5, Progress.unlockedTracks);
        assertEquals(2, Progress.unlockedCars);
        assertTrue(laps.resultImage != null);

        // A touch on the result leaves the race; its release lets go of the keys its press held.
        RaceTests.tapBuffer(GameState.screenWidth / 2, GameState.screenHeight / 2);
        RaceTests.waitScene("ScoreScene");
        assertEquals("no key is held after the touch", 0, KeyInput.keyState);
    }
}
