import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emu;

/** The title, then the main menu, moved in and chosen from with keys and touch. */
public class RaceTitleMenuTest {

    @Test
    public void titleLeadsToMenuWhichKeysAndTouchDrive() throws Exception {
        Emu.start("RaceMIDlet");
        RaceTests.waitScene("TitleScene");
        RaceTests.tapBuffer(160, 120);
        RaceTests.waitScene("CarMenuScreen");
        // The first start opens on the language list; its back key leads to the options.
        RaceTests.waitMenu(8);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(2);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(0);
        assertEquals(6, ((CarMenuScreen) RaceTests.scene()).itemCount);
        Emu.key(Emu.UP);
        assertEquals(5, RaceTests.selected());
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        assertEquals(1, RaceTests.selected());
        RaceTests.tapItem(3);
        RaceTests.waitMenu(3);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(0);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(2);
        assertTrue(RaceTests.canvas().state == 0);
    }
}
