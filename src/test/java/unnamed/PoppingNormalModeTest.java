/*
 * Plays one keyed run of the normal mode in four steps that share the emulator session and the
 * static game state. Each step starts where the one before stopped, so none passes alone, and the
 * j1 to j4 prefixes with name ordering fix that sequence. j1 wins level 1 with real throws. j3 and
 * j4 set popCount one short of targetPoints, so a single throw ends the level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/** With keys: level 1 played out, the summary, the next level, a gallery picture, the finished screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PoppingNormalModeTest {

    @Test
    public void j1_aimThrowAndPopUntilTheLevelIsWon() {
        Popping.start();
        Popping.toMenu(false);
        BalloonGameScene g = Popping.play(0);
        assertEquals(0, GameGlobals.gameMode);
        assertEquals(1, GameGlobals.difficulty);
        Popping.aim(175);
        // popOne is called again and again, with up to 30 s for each call, until popCount reaches
        // targetPoints.
        while (g.popCount < g.targetPoints) {
            Popping.popOne(-1, false, 30000);
        }
        assertTrue(g.levelScore > 0);
        Popping.finishLevel();
        Emu.waitFor("level complete", 3000, () -> GameGlobals.currentScreen == 9);
        // Winning level 1 must raise difficulty from 1 to 2, and j2 then expects that level's
        // target of 10.
        assertEquals(2, GameGlobals.difficulty);
    }

    @Test
    public void j2_scoreSummaryThenTheNextLevel() {
        // j1 returned as soon as screen 9 showed, so this waits for stagedLoading to end before
        // the FIRE key is sent.
        Emu.waitFor("the staged load", 3000, () -> !GameGlobals.stagedLoading);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the score summary", 3000, () -> GameGlobals.currentScreen == 19);
        assertTrue(GameGlobals.roundScore > 0);
        // On the first level of a run, the round score is the whole runTotal.
        assertEquals(GameGlobals.roundScore, GameGlobals.runTotal);
        Emu.key(Emu.FIRE);
        Emu.waitFor("level 2", 3000, () -> GameGlobals.currentScreen == 4);
        assertEquals(10, Popping.game().targetPoints);
    }

    @Test
    public void j3_level2UnlocksAGalleryPicture() {
        BalloonGameScene g = Popping.game();
        Popping.toPlay();
        Popping.aim(175);
        g.popCount = g.targetPoints - 1;
        Popping.popOne(-1, false, 30000);
        Popping.finishLevel();
        Emu.waitFor("level complete", 30000, () -> GameGlobals.currentScreen == 9 && !GameGlobals.stagedLoading);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the gallery unlock", 3000, () -> GameGlobals.currentScreen == 23);
        assertEquals(1, GameGlobals.picturesUnlocked);
        assertNotNull(GameGlobals.logoImage);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the score summary", 3000, () -> GameGlobals.currentScreen == 19);
        Emu.key(Emu.FIRE);
        Emu.waitFor("level 3", 3000, () -> GameGlobals.currentScreen == 4 && GameGlobals.difficulty == 3);
    }

    @Test
    public void j4_theLastLevelEndsOnTheFinishedScreen() {
        BalloonGameScene g = Popping.game();
        Popping.toPlay();
        Popping.aim(175);
        // Forcing difficulty to 10 before the last pop is what makes the level end on screen 25
        // instead of 9.
        GameGlobals.difficulty = 10;
        g.popCount = g.targetPoints - 1;
        Popping.popOne(-1, false, 30000);
        Popping.finishLevel();
        Emu.waitFor("the finished screen", 30000, () -> GameGlobals.currentScreen == 25);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the last picture", 3000, () -> GameGlobals.currentScreen == 23);
        assertEquals(5, GameGlobals.picturesUnlocked);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the name entry", 3000, () -> GameGlobals.currentScreen == 15);
    }
}
