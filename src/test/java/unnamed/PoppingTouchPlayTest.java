/*
 * Plays by touch in one test. Row taps reach the game and corner taps get it into play. A held
 * touch on the aim strip moves aimY and its release stops it, a held touch elsewhere keeps
 * throwing until release, and a corner tap pauses while a row tap resumes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Emu;

/** By touch: the aim strip, throws, a pop, held throws, the pause soft key. */
public class PoppingTouchPlayTest {

    @Test
    public void touchAimsThrowsPopsAndPauses() {
        Popping.start();
        Popping.toMenu(false);
        Emu.tap(120, GameScreen2.buttonRects[0] + 5);
        Emu.waitFor("the mode page", 3000, () -> GameGlobals.menuPage == 7);
        Emu.tap(120, GameScreen2.buttonRects[0] + 5);
        Emu.waitFor("the game", 3000, () -> GameGlobals.activeScreen == 2);
        Emu.waitFor("play", 15000, () -> {
            // On each poll, taps (20, 310) while no staged load runs and screen 3 has not come,
            // which passes any screen between the menu and play.
            if (!GameGlobals.stagedLoading && GameGlobals.currentScreen != 3) {
                Emu.tap(20, 310);
            }
            return Popping.playing();
        });
        BalloonGameScene g = Popping.game();
        Emu.pointerDown(BalloonGameScene.lineLeft + 10, 178);
        Emu.waitFor("the aim to go down", 3000, () -> BalloonGameScene.aimY >= 170);
        Emu.pointerUp(BalloonGameScene.lineLeft + 10, 178);
        Emu.waitFor("the touch to end", 3000, () -> !g.gameState.keyHeld);
        int aim = BalloonGameScene.aimY;
        Emu.sleep(400);
        assertEquals("the aim stops with the touch", aim, BalloonGameScene.aimY);
        Popping.popOne(-1, true, 30000);
        int start = g.balloonsToShoot;
        Emu.pointerDown(60, 40);
        Emu.waitFor("three throws while held", 15000, () -> start - g.balloonsToShoot >= 3);
        Emu.pointerUp(60, 40);
        Emu.waitFor("the release", 3000, () -> !g.gameState.keyHeld);
        Emu.sleep(500);
        // The count is read 500 ms after release so that a throw under way can finish, and it must
        // then hold for 800 ms.
        int released = g.balloonsToShoot;
        Emu.sleep(800);
        assertEquals(released, g.balloonsToShoot);
        Emu.tap(20, 310);
        Emu.waitFor("the pause menu", 3000, () -> GameGlobals.currentScreen == 1);
        Emu.tap(120, GameScreen2.buttonRects[0] + 5);
        Emu.waitFor("play again", 3000, () -> GameGlobals.currentScreen == 3);
    }
}
