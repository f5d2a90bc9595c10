/*
 * Starts the game on a resizable 320 by 240 canvas and checks that a FIRE key and a tap leave
 * counter at 0 and loading on. It then paints one frame into an offscreen image and counts the
 * pixels that were drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import harness.Emu;

/** On a canvas 320 wide the game shows its rotate message and takes no input. */
public class PoppingRotationTest {

    @Test
    public void aCanvasNot240WideShowsTheRotateMessageAndTakesNoInput() {
        Emu.start("main.PoppingManiaMIDlet", "--resizableDevice", "320", "240");
        Emu.waitFor("the size check", 3000, () -> GameScreen2.sizeChanged);
        Emu.key(Emu.FIRE);
        Emu.tap(100, 100);
        Emu.sleep(500);
        assertEquals(0, GameGlobals.counter);
        assertTrue(GameScreen2.instance.loading);
        Image shot = Image.createImage(320, 240);
        GameScreen2.instance.paintScreen(shot.getGraphics());
        int[] row = new int[320];
        int lit = 0;
        for (int y = 0; y < 240; y++) {
            shot.getRGB(row, 0, 320, 0, y, 320, 1);
            for (int x = 0; x < 320; x++) {
                // The mask drops alpha, so only pixels whose colour is not black count as drawn.
                lit += (row[x] & 0xFFFFFF) != 0 ? 1 : 0;
            }
        }
        assertTrue("the message is drawn", lit > 50);
    }
}
