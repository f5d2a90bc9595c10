import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** The language list, then volume, vibration and language in the options. */
public class RaceOptionsTest {

    @Test
    public void languageVolumeVibration() throws Exception {
        Emu.start("RaceMIDlet");
        RaceTests.waitScene("TitleScene");
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("CarMenuScreen");
        RaceTests.waitMenu(8);
        // The width of string 11 in the first language; another value after a language is picked
        // shows its strings were loaded.
        int playWidth = GameCanvasBase.textFont.getLineWidth(11);
        // Tapping item 2 of the language list (menu 8) picks language 3 and opens the options
        // (menu 2).
        RaceTests.tapItem(2);
        RaceTests.waitMenu(2);
        assertEquals(3, Progress.language);
        assertNotEquals(playWidth, GameCanvasBase.textFont.getLineWidth(11));
        // Volume: full at the first start, down in steps of 20; at 0 the music is off.
        assertEquals(100, Volume.level);
        Emu.key(Emu.LEFT);
        assertEquals(80, Volume.level);
        // 80 down to 0 in four steps of 20.
        for (int i = 0; i < 4; i++) {
            Emu.key(Emu.LEFT);
        }
        assertEquals(0, Volume.level);
        assertFalse(Volume.soundOn);
        Emu.key(Emu.RIGHT);
        assertEquals(20, Volume.level);
        assertTrue(Volume.soundOn);
        Emu.key(Emu.DOWN);
        // One LEFT takes 4 to 2, so each step is 2.
        Emu.key(Emu.RIGHT);
        Emu.key(Emu.RIGHT);
        // Each step asks the display to vibrate, which may hold the frame for its length.
        Emu.waitFor("vibration 4", 2000, () -> MainMIDlet.vibrationLevel == 4);
        Emu.key(Emu.LEFT);
        Emu.waitFor("vibration 2", 2000, () -> MainMIDlet.vibrationLevel == 2);
        // Language: right from French is Italian, and both fonts read its strings.
        int headWidth = GameCanvasBase.titleFont.getLineWidth(0);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.RIGHT);
        assertEquals(4, Progress.language);
        assertNotEquals(headWidth, GameCanvasBase.titleFont.getLineWidth(0));
    }
}
