/*
 * Plays challenge stage 1 out by popping only its balloon type, then sets the stage to 10 and wins
 * it. The second test relies on name order to run on the first one's game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/** Challenge stage 1 (its own target and balloon type) played out, then the last stage and the finished screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PoppingChallengeTest {

    @Test
    public void j1_stageOneCountsOnlyItsBalloonType() {
        Popping.start();
        Popping.toMenu(false);
        GameGlobals.challengeStage = 1; // what saved progress past normal level 4 holds
        BalloonGameScene g = Popping.play(1);
        assertEquals(1, GameGlobals.gameMode);
        // Stage 1 needs four pops, each of balloon type 8 as popOne is asked.
        assertEquals(4, g.targetPoints);
        Popping.aim(175);
        while (g.popCount < g.targetPoints) {
            Popping.popOne(8, false, 40000);
        }
        // Screen 9 is reached with challengeStage moved on to 2.
        Emu.waitFor("stage complete", 30000, () -> GameGlobals.currentScreen == 9 && !GameGlobals.stagedLoading);
        assertEquals(2, GameGlobals.challengeStage);
    }

    @Test
    public void j2_theLastStageEndsOnTheFinishedScreen() {
        BalloonGameScene g = Popping.game();
        GameGlobals.challengeStage = 10;
        Emu.key(Emu.FIRE);
        Popping.toPlay();
        Popping.aim(175);
        assertEquals(3, g.targetPoints);
        // Starting from two pops, one pop of the type at index 9 meets the target of 3 and ends on
        // screen 24.
        g.popCount = 2;
        Popping.popOne(g.levelBalloonTypes[9], false, 60000);
        Emu.waitFor("the finished screen", 30000, () -> GameGlobals.currentScreen == 24);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the main menu", 3000, () -> GameGlobals.activeScreen == 1);
    }
}
