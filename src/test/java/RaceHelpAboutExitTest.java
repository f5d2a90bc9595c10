import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import harness.Emu;

/** Help scrolls to its end, about shows, exit ends the MIDlet. */
public class RaceHelpAboutExitTest {

    @Test
    public void helpAboutExit() throws Exception {
        RaceTests.toMainMenu();
        RaceTests.tapItem(3);
        RaceTests.waitMenu(3);
        Object menu = RaceTests.scene();
        // At most 12 DOWN presses, stopping at the end of the text.
        for (int i = 0; i < 12 && !((Boolean) RaceTests.field(menu, "atTextEnd")).booleanValue(); i++) {
            Emu.key(Emu.DOWN);
        }
        int end = ((Integer) RaceTests.field(menu, "scrollLines")).intValue();
        assertTrue(end > 0 && end < 12);
        // DOWN at the end keeps scrollLines; UP goes back one line.
        Emu.key(Emu.DOWN);
        assertEquals(end, ((Integer) RaceTests.field(menu, "scrollLines")).intValue());
        Emu.key(Emu.UP);
        assertEquals(end - 1, ((Integer) RaceTests.field(menu, "scrollLines")).intValue());
        // A first line of two runs, the pen back left (301) between them, then eight short lines:
        // one step down shows those eight, the end of the text.
        short[] help = new short[42];
        Arrays.fill(help, (short) 48);
        help[12] = 301;
        help[25] = 0;
        for (int i = 26; i < help.length; i += 2) {
            help[i] = 300;
        }
        // Replaces text 59; scrolling back to the top first drops the position kept from the old
        // text.
        RaceTests.setText(59, help);
        while (((Integer) RaceTests.field(menu, "scrollLines")).intValue() > 0) {
            Emu.key(Emu.UP);
        }
        Emu.key(Emu.DOWN);
        // One step down reaches the end: one line scrolled and atTextEnd set.
        assertEquals(1, ((Integer) RaceTests.field(menu, "scrollLines")).intValue());
        assertTrue(((Boolean) RaceTests.field(menu, "atTextEnd")).booleanValue());
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(0);
        // Item 4 is about; item 5 opens the exit page, where FIRE ends the MIDlet.
        RaceTests.tapItem(4);
        RaceTests.waitMenu(4);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(0);
        RaceTests.tapItem(5);
        RaceTests.waitMenu(5);
        assertFalse(Emu.destroyed());
        Emu.key(Emu.FIRE);
        Emu.waitFor("MIDlet ended", 3000, Emu::destroyed);
    }
}
