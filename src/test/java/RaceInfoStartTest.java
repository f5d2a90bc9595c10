import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import harness.Emu;

/** Race info for the chosen track, and fire starts that track's race scene. */
public class RaceInfoStartTest {

    @Test
    public void fireStartsTheTracksRace() throws Exception {
        RaceTests.toCarSelect(true);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(9);
        // Two runs of twelve 12 px glyphs, the pen back left (301) between them, a space and one
        // more glyph: drawn on one line, so measured as one.
        short[] text = new short[27];
        Arrays.fill(text, (short) 48);
        text[12] = 301;
        text[25] = 0;
        RaceTests.setText(46, text);
        // 18 is one line's height.
        assertEquals(18, GameCanvasBase.textFont.measureHeight(46, GameState.screenWidth >> 4));
        Emu.key(Emu.FIRE);
        // Quick race with car 1 runs track 1, a race of scene 3.
        RaceTests.waitScene("ResultScene");
        assertEquals(1, GameState.trackNumber);
        assertEquals(0, GameState.mapIndex);
        assertEquals(3, GameState.raceScreen);
        assertTrue(KeyInput.touchEnabled);
    }
}
