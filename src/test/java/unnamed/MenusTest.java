/*
 * Walks each root row of the balloon game's menu and checks where it leads. Every test starts and
 * ends on page 0, so tests run in name order can share one MIDlet. Checks mix keys and touches,
 * stub platformRequest to catch the upsell link and render the gallery off screen to see a lock
 * change.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import harness.Emu;

/** The balloon game's main menu and its pages (001), each test from and back to the root page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    /** Root rows with upsell and gallery on: Play, More games, Gallery, Options, Help, About, High scores, Exit. */
    @BeforeClass
    public static void start() {
        MenuDriver.toMenu();
    }

    @Test
    public void a_rootMovesSelectsAndGoesBack() throws Exception {
        // Four steps down and one up from the first row leave the cursor on row 3, Options.
        for (int i = 0; i < 4; i++) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.UP);
        Emu.waitFor("row 3", 2000, () -> MenuDriver.menu().cursors[0].value == 3);
        assertEquals(3, GameScreen2.selectedIndex);
        assertEquals(3, GameGlobals.highlightedRow);
        Emu.key(Emu.FIRE);
        MenuDriver.page(1);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
        Emu.key(Emu.UP);
        Emu.waitFor("row 2", 2000, () -> GameScreen2.selectedIndex == 2);
        // Row 4, Help, opens page 2, and the bottom-right tap goes back.
        MenuDriver.tapRow(4);
        MenuDriver.page(2);
        MenuDriver.tapRight();
        MenuDriver.page(0);
    }

    @Test
    public void b_optionsSoundAndResetOnlyWithProgress() throws Exception {
        MenuDriver.tapRow(3);
        MenuDriver.page(1);
        // Id 11 marks sound off, since toMenu chose SOFT2 at the sound prompt; FIRE and then a tap
        // on the same row toggle it to 10 and back.
        assertEquals(11, MenuDriver.menu().entries[0].id);
        Emu.key(Emu.FIRE);
        Emu.waitFor("sound on", 2000, () -> GameScreen2.musicOn && GameGlobals.soundLabel == 10);
        assertEquals(10, MenuDriver.menu().entries[0].id);
        MenuDriver.tapRow(0);
        Emu.waitFor("sound off", 2000, () -> !GameScreen2.musicOn && MenuDriver.menu().entries[0].id == 11);
        // After the row 1 tap, one step down and FIRE leave the page at 1 while no progress is
        // saved; with progressSaved set, the same FIRE opens page 9.
        MenuDriver.tapRow(1);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        MenuDriver.page(1);
        GameGlobals.progressSaved = true;
        Emu.key(Emu.FIRE);
        MenuDriver.page(9);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(1);
        GameGlobals.progressSaved = false;
        MenuDriver.tapRight();
        MenuDriver.page(0);
    }

    @Test
    public void c_helpScrolls() throws Exception {
        MenuDriver.tapRow(4);
        MenuDriver.page(2);
        TextScroller hud = GameScreen2.instance.hud;
        assertTrue(hud.scrollingDown);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.DOWN);
        // Each DOWN moves the text by one line height, so the offset reaches minus two lines.
        Emu.waitFor("two lines down", 2000, () -> hud.scrollOffset == -2 * hud.textHeight);
        Emu.key(Emu.UP);
        Emu.waitFor("one line up", 2000, () -> hud.scrollOffset == -hud.textHeight);
        // A touch 25 px into the TOP_LEFT_ALT button scrolls one line down, like DOWN.
        Emu.tap(GameScreen2.buttonX[GameScreen2.TOP_LEFT_ALT] + 25, GameScreen2.buttonY[GameScreen2.TOP_LEFT_ALT] + 25);
        Emu.waitFor("a line down by touch", 2000, () -> hud.scrollOffset == -2 * hud.textHeight);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void d_aboutShowsNameAndVersion() throws Exception {
        MenuDriver.tapRow(5);
        MenuDriver.page(3);
        // The about text sits in a private textBox field of the hud and is read through two
        // reflective lookups.
        String text = (String) MenuDriver.field(MenuDriver.field(GameScreen2.instance.hud, "textBox"), "text");
        assertTrue(text, text.startsWith("Four Games\n") && text.contains("1.0.0"));
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void e_playOffersTheModesAndChallengeIsLockedBeforeLevel4() throws Exception {
        MenuDriver.tapRow(0);
        MenuDriver.page(7);
        // Ids 94 and 95 are the two mode rows. DOWN and FIRE pick the second, which opens page 13
        // while activeScreen stays at 1, so no game starts.
        assertEquals(94, MenuDriver.menu().entries[0].id);
        assertEquals(95, MenuDriver.menu().entries[1].id);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        MenuDriver.page(13);
        assertEquals(1, GameGlobals.activeScreen);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(7);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void f_moreGamesOpensTheUpsellUrl() throws Exception {
        final List<String> requests = new ArrayList<String>();
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        // Replaces the emulator with a proxy that records platformRequest URLs and answers false,
        // and forwards every other call to the real one.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(real, args);
                }));
        try {
            MenuDriver.tapRow(1);
            MenuDriver.page(11);
            Emu.key(Emu.SOFT1);
            Emu.waitFor("platformRequest", 3000, () -> requests.contains("http://localhost:8765/games"));
            MenuDriver.page(0);
        } finally {
            // Restored in finally so the other tests keep the real emulator even when this one
            // fails.
            MIDletBridge.setMicroEmulator(real);
        }
    }

    @Test
    public void g_galleryPagesThroughFivePicturesLockedAboveMode() throws Exception {
        MenuDriver.tapRow(2);
        MenuDriver.page(12);
        assertEquals(1, GameScene.gallerySelection);
        // LEFT from picture 1 wraps to 5 and RIGHT wraps back, which shows there are five
        // pictures.
        Emu.key(Emu.LEFT);
        Emu.waitFor("picture 5", 2000, () -> GameScene.gallerySelection == 5);
        Emu.key(Emu.RIGHT);
        Emu.waitFor("picture 1", 2000, () -> GameScene.gallerySelection == 1);
        Emu.tap(GameScreen2.buttonX[GameScreen2.BOTTOM_MID_RIGHT] + 25, GameScreen2.buttonY[GameScreen2.BOTTOM_MID_RIGHT] + 25);
        Emu.waitFor("picture 2 by touch", 2000, () -> GameScene.gallerySelection == 2);
        // Picture 2's corner colour changes to the expected value once picturesUnlocked is 2.
        assertNotEquals(0xdcffdc, pictureColour());
        GameGlobals.picturesUnlocked = 2;
        assertEquals(0xdcffdc, pictureColour());
        GameGlobals.picturesUnlocked = -1;
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
        assertNull(GameGlobals.logoImage);
    }

    /** Draws the gallery page off screen; the colour at its corner, where a picture covers it. */
    private static int pictureColour() throws Exception {
        // Renders menu page 12 into a 240x320 off-screen image and reads pixel (5,5), masking off
        // the alpha byte.
        Image image = Image.createImage(240, 320);
        MenuDriver.menu().render(image.getGraphics(), 12);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 5, 5, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    public void h_highScoreSubmenu() throws Exception {
        // Row 6 opens page 8. FIRE on its first row opens page 5 and its row 1 opens page 6; SOFT2
        // leaves each one.
        MenuDriver.tapRow(6);
        MenuDriver.page(8);
        Emu.key(Emu.FIRE);
        MenuDriver.page(5);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(8);
        MenuDriver.tapRow(1);
        MenuDriver.page(6);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(8);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void z_exitAsksThenEnds() throws Exception {
        // Named z_ so it runs last, since confirming Exit ends the MIDlet. SOFT2 cancels the
        // question, and FIRE on the still-selected row asks again.
        MenuDriver.tapRow(7);
        MenuDriver.page(4);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
        Emu.key(Emu.FIRE);
        MenuDriver.page(4);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("MIDlet ended", 3000, Emu::destroyed);
    }
}
