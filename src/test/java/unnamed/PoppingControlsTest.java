/*
 * Drives a normal level with keys, and the tests share one game in name order. It checks held
 * fire, the pause menu's sound, help and resume rows, and pausing on an interruption. It also
 * checks hits on a type 10 cluster through the private checkBalloonHits, quitting through a
 * question, and retry or quit after a level runs out of throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/** With keys in the game: held fire, the pause menu, an interruption, cluster bursts, quitting and a failed level. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PoppingControlsTest {

    @Test
    public void j1_holdingFireRepeatsThrowsAndReleasingStops() {
        Popping.start();
        Popping.toMenu(true);
        BalloonGameScene g = Popping.play(0);
        int start = g.balloonsToShoot;
        Emu.keyDown(Emu.FIRE);
        // Each throw lowers balloonsToShoot, so three throws must pass while FIRE stays down.
        Emu.waitFor("three throws while held", 15000, () -> start - g.balloonsToShoot >= 3);
        Emu.keyUp(Emu.FIRE);
        Emu.waitFor("the release", 3000, () -> !g.gameState.keyHeld);
        // Half a second lets any throw under way finish before the count is taken and then watched
        // for a second.
        Emu.sleep(500);
        int released = g.balloonsToShoot;
        Emu.sleep(1000);
        assertEquals("no throw after release", released, g.balloonsToShoot);
    }

    @Test
    public void j2_pauseMenuSoundHelpResume() {
        Emu.key(Emu.SOFT1);
        Emu.waitFor("the pause menu", 3000, () -> GameGlobals.currentScreen == 1);
        Popping.pick(1);
        // Sound was on from toMenu(true), so row 1 turns it off and sets label 11.
        Emu.waitFor("sound off", 2000, () -> !GameScreen2.musicOn);
        assertEquals(11, GameGlobals.soundLabel);
        Popping.pick(2);
        Emu.waitFor("help", 2000, () -> BalloonGameScene.selectedItem == 2);
        Emu.key(Emu.SOFT2);
        Emu.waitFor("back on the pause page", 2000, () -> BalloonGameScene.selectedItem == 0);
        Popping.pick(0);
        Emu.waitFor("play again", 2000, () -> GameGlobals.currentScreen == 3);
    }

    @Test
    public void j3_interruptionPausesAndResumeOpensThePauseMenu() throws Exception {
        Emu.keyDown(Emu.FIRE);
        Emu.sleep(300);
        Emu.interrupt();
        // keyHeld is false after the interruption even though FIRE is still down. The key is
        // released only before resume, which opens the pause menu.
        assertFalse("held fire ends", Popping.game().gameState.keyHeld);
        Emu.sleep(300);
        Emu.keyUp(Emu.FIRE);
        Emu.resume();
        Emu.waitFor("the pause menu", 3000, () -> GameGlobals.currentScreen == 1);
        Popping.pick(0);
        Emu.waitFor("play again", 2000, () -> GameGlobals.currentScreen == 3);
    }

    @Test
    public void j3b_aClusterBurstsThreeTwoOrOneByWhereItIsHit() throws Exception {
        Emu.key(Emu.SOFT1);
        Emu.waitFor("the pause menu", 3000, () -> GameGlobals.currentScreen == 1);
        // Two frame starts later no frame of play is still running beside the test.
        for (int frame = 0; frame < 2; frame++) {
            final long start = ExtendedUi.frameStart;
            Emu.waitFor("a paused frame", 3000, () -> ExtendedUi.frameStart != start);
        }
        BalloonGameScene g = Popping.game();
        // checkBalloonHits is private, so it is called by reflection on the paused scene.
        java.lang.reflect.Method hits = BalloonGameScene.class.getDeclaredMethod("checkBalloonHits");
        hits.setAccessible(true);
        // Each case gives how far below the cluster's y the hit box starts, the pops expected and
        // the type left (-1 means none). An offset of 14 gives 3 pops and nothing left, 10 gives 2
        // and type 1, and 2 gives 1 and type 9.
        int[] below = {14, 10, 2};
        int[] popped = {3, 2, 1};
        int[] left = {-1, 1, 9};
        for (int k = 0; k < 3; k++) {
            for (TileInfo other : g.balloons) {
                other.active = false;
            }
            // Slot 0 stays active far from the hit box, at (200,300), while the other slots are
            // cleared.
            g.balloons[0].active = true;
            g.balloons[0].x = 200;
            g.balloons[0].y = 300;
            TileInfo b = g.balloons[1];
            b.active = true;
            b.type = 10;
            b.x = 50;
            b.y = 100;
            // The pending burst flags are cleared so one case's burst does not carry into the
            // next.
            BalloonGameScene.burst9Pending = BalloonGameScene.burst10Pending = BalloonGameScene.singleBurstPending = false;
            g.hitRect = new Rect();
            g.hitRect.setRect(50, 100 + below[k], 16, 24);
            int before = g.popCount;
            hits.invoke(g);
            assertEquals("pops", popped[k], g.popCount - before);
            assertEquals("what is left", left[k], b.active ? b.type : -1);
        }
        Popping.pick(0);
        Emu.waitFor("play again", 2000, () -> GameGlobals.currentScreen == 3);
    }

    @Test
    public void j4_quitAsksFirstThenGoesToTheMainMenu() {
        Emu.key(Emu.SOFT1);
        Emu.waitFor("the pause menu", 3000, () -> GameGlobals.currentScreen == 1);
        Popping.pick(3);
        Emu.waitFor("the question", 2000, () -> BalloonGameScene.selectedItem == 3);
        Emu.key(Emu.SOFT2);
        Emu.waitFor("back on the pause page", 2000, () -> BalloonGameScene.selectedItem == 0);
        Popping.pick(3);
        Emu.waitFor("the question", 2000, () -> BalloonGameScene.selectedItem == 3);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("the main menu", 3000, () -> GameGlobals.activeScreen == 1);
    }

    @Test
    public void j5_aFailedLevelOffersRetryOrQuit() {
        BalloonGameScene g = Popping.play(0);
        // With no throws left the level fails to screen 8. SOFT1 retries with 18 throws and no
        // pops, and SOFT2 on the second failure quits to the menu.
        g.balloonsToShoot = 0;
        Emu.waitFor("the failed level", 30000, () -> GameGlobals.currentScreen == 8);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("a retry", 3000, () -> GameGlobals.currentScreen == 4);
        assertEquals(18, g.balloonsToShoot);
        assertEquals(0, g.popCount);
        Popping.toPlay();
        g.balloonsToShoot = 0;
        Emu.waitFor("the failed level", 30000, () -> GameGlobals.currentScreen == 8);
        Emu.key(Emu.SOFT2);
        Emu.waitFor("the main menu", 3000, () -> GameGlobals.activeScreen == 1);
    }
}
