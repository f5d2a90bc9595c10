/*
 * Drives car selection through the RaceTests helpers. It checks that a car model turns, that a
 * locked car is drawn blended and refused in career, and that quick race then takes car 3 and
 * derives its track from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Transform;

import org.junit.Test;

import harness.Emu;

/** The cars turn; in career a car above the unlocked ones is locked, quick race takes any. */
public class RaceCarSelectTest {

    /**
     * Looks only in the object's own class, not its superclasses.
     */
    private static Object get(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Clones m so a later read of the same transform compares against a snapshot.
     */
    private static float[] matrix(Transform t) throws Exception {
        return ((float[]) get(t, "m")).clone();
    }

    @Test
    public void lockedCarInCareerAnyCarInQuickRace() throws Exception {
        RaceTests.toCarSelect(false);
        Transform[] turns = (Transform[]) RaceTests.field(RaceTests.scene(), "carTransforms");
        float[] before = matrix(turns[0]);
        Emu.sleep(200);
        assertNotEquals(before[0], matrix(turns[0])[0], 0.001f);
        Emu.key(Emu.RIGHT);
        Group[] cars = (Group[]) RaceTests.field(RaceTests.scene(), "carModels");
        Emu.waitFor("locked car drawn blended", 2000, () ->
                ((Integer) get(((Mesh) cars[1].getChild(0)).getAppearance(0).getTexture(0), "blending")).intValue() == 225);
        Emu.key(Emu.FIRE);
        Emu.sleep(200);
        // FIRE on the locked car leaves the state at 6, still on car selection.
        assertEquals(6, CarMenuScreen.state);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        // LEFT goes back to the first car, which career accepts, opening menu 7.
        RaceTests.waitMenu(7);
        assertEquals(1, GameState.carNumber);
        // Quick race: car 3 is taken, and its track follows from it.
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(6);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(1);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(6);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.LEFT);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(9);
        assertEquals(3, GameState.carNumber);
        assertEquals(10, ((CarMenuScreen) RaceTests.scene()).trackNumber);
    }
}
