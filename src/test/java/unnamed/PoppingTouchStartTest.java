/*
 * Walks start-up by touch alone. A tap on the fourth of six language rows must give German, and a
 * tap at (20, 310) on the sound prompt turns music on with soundLabel 10. A tap on the title then
 * opens the main menu with menu sounds enabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** By touch: a language row, the left soft key (sound on), a tap on the title. */
public class PoppingTouchStartTest {

    @Test
    public void touchChoosesLanguageSoundOnAndLeavesTheTitle() throws Exception {
        Popping.start();
        Emu.waitFor("the rows", 3000, () -> GameScreen2.buttonRects != null && GameScreen2.buttonRects.length == 6);
        // The tap goes 5 below buttonRects[3], the row whose language must be "de".
        Emu.tap(120, GameScreen2.buttonRects[3] + 5);
        Emu.waitFor("the logo splash", 3000, () -> GameScreen.state2 == 2);
        assertEquals("de", main.PoppingManiaMIDlet.languages.elementAt(main.PoppingManiaMIDlet.currentLang));
        assertEquals("Spielen", GameScreen2.texts.get(14));
        Emu.waitFor("the sound prompt", 12000, () -> GameScreen.state2 == 4);
        Emu.tap(20, 310);
        Emu.waitFor("the title", 3000, () -> GameScreen.state2 == 3);
        assertTrue(GameScreen2.musicOn);
        assertEquals(10, GameGlobals.soundLabel);
        Emu.tap(120, 160);
        Emu.waitFor("the main menu", 3000, () -> GameGlobals.activeScreen == 1);
        Object sounds = Popping.field(GameScreen2.instance, "menu");
        assertTrue((Boolean) Popping.field(sounds, "enabled"));
    }
}
