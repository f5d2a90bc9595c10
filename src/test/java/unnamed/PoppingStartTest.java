package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/** With keys, one run from the suite's start to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PoppingStartTest {

    @Test
    public void j1_loadingRunsToTheStartUpScreen() {
        Popping.start();
        assertEquals(25, GameGlobals.counter);
        assertEquals(0, GameScreen2.instance.logic.getState());
        assertTrue(GameScreen2.instance.hud != null && GameGlobals.audio != null);
    }

    @Test
    public void j2_theChosenLanguageGivesTheStrings() {
        // Moves one row down before FIRE, and the French strings checked below depend on the
        // language that row holds.
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the logo splash", 3000, () -> GameScreen.state2 == 2);
        assertEquals("Appuyez sur une touche", GameScreen2.instance.getString(57));
        assertEquals("Jouer", GameScreen2.texts.get(14));
    }

    @Test
    public void j3_clientLogoThenLogoEachLeaveAfterTheirTime() {
        // t0 is taken right after j2's wait, so the first span is how long state2 stays at 2 and
        // the second is how long it stays at 1.
        long t0 = System.currentTimeMillis();
        Emu.waitFor("the logo", 6000, () -> GameScreen.state2 == 1);
        long t1 = System.currentTimeMillis();
        Emu.waitFor("the sound prompt", 6000, () -> GameScreen.state2 == 4);
        long t2 = System.currentTimeMillis();
        assertTrue("client logo " + (t1 - t0), t1 - t0 > 2500);
        assertTrue("logo " + (t2 - t1), t2 - t1 > 3000);
    }

    @Test
    public void j4_soundOffHolds() throws Exception {
        Emu.key(Emu.SOFT2);
        Emu.waitFor("the title", 3000, () -> GameScreen.state2 == 3);
        assertFalse(GameScreen2.musicOn);
        assertEquals(11, GameGlobals.soundLabel);
    }

    @Test
    public void j5_aKeyOnTheTitleOpensTheMenuWithoutMusic() throws Exception {
        Emu.key(Emu.FIRE);
        Emu.waitFor("the main menu", 3000, () -> GameGlobals.activeScreen == 1);
        assertEquals(1, GameScreen2.instance.logic.getState());
        Object sounds = Popping.field(GameScreen2.instance, "menu");
        assertFalse((Boolean) Popping.field(sounds, "enabled"));
    }
}
