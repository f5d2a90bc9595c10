import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** The right soft key halts a race; the left resumes it, fire leaves it for menus that take taps again. */
public class RaceHaltTest {

    @Test
    public void haltResumeAndLeave() throws Exception {
        RaceTests.toCarSelect(false);
        // A touch in the menu must leave no key held for the race.
        RaceTests.tapBuffer(5, 5);
        final RaceScene race = RaceTests.toFirstCareerRace();
        Emu.key(Emu.FIRE);
        final Car car = race.cars[race.playerIndex];
        Emu.sleep(300);
        assertEquals("no key, no drive", 0, car.speed, 0f);
        Emu.keyDown(Emu.UP);
        Emu.waitFor("driving", 4000, () -> car.dist > 0.5f);
        Emu.key(Emu.SOFT2);
        Emu.waitFor("halted", 2000, () -> race.phase == 1);
        // Distance and race clock are recorded, then must not change over 300 ms of halt.
        float dist = car.dist;
        int clock = race.elapsed;
        Emu.sleep(300);
        assertEquals("a halted car stands", dist, car.dist, 0f);
        assertEquals("and the race clock with it", clock, race.elapsed);
        Emu.key(Emu.SOFT1);
        // UP is still held, so the car drives on after SOFT1.
        Emu.waitFor("resumed and driving on", 3000, () -> race.phase == 0 && car.dist > dist + 0.2f);
        Emu.keyUp(Emu.UP);
        Emu.key(Emu.SOFT2);
        Emu.waitFor("halted", 2000, () -> race.phase == 1);
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("CarMenuScreen");
        RaceTests.waitMenu(0);
        // Leaving from the halt keeps the race in phase 1.
        assertTrue(race.phase == 1);
        // Back in the menus a tap picks the item tapped again (help, item 3).
        RaceTests.tapItem(3);
        RaceTests.waitMenu(3);
    }
}
