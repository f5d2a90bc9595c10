/*
 * Tests saved progress, name entry, the local score table and the online list against a
 * LeaderboardServer bound to the port from the JAD's LEADERBOARD_URL line. The methods run in name
 * order over one emulator session and shared statics. Most end back on main menu page 0, which the
 * next one starts from, and z goes last because it stops the server. playNormal, quit and
 * toNameEntry walk the screens with MenuDriver rows and keys, and saved builds a new MenuScreen to
 * see what storage holds.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;
import stubs.LeaderboardServer;

/** The balloon game's saved progress, name entry, local table and online leaderboard (001). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest {

    static LeaderboardServer server;

    @BeforeClass
    public static void start() throws Exception {
        BufferedReader jad = new BufferedReader(new FileReader("src/main/jad/games-suite.jad"));
        for (String line = jad.readLine(); line != null; line = jad.readLine()) {
            if (line.startsWith("LEADERBOARD_URL:")) {
                // The text after the 16 characters of "LEADERBOARD_URL:" is the URL. Only its port
                // is used, and the server binds it on localhost.
                server = new LeaderboardServer().start(new URL(line.substring(16).trim()).getPort());
            }
        }
        jad.close();
        MenuDriver.toMenu();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Main menu, Play, the normal row: into the game (through the continue page when there is progress). */
    static void playNormal(int continueKey) {
        MenuDriver.tapRow(0);
        MenuDriver.page(7);
        Emu.key(Emu.FIRE);
        // 0 means no progress exists, so continue page 10 is skipped. Otherwise the key answers
        // that page: SOFT1 continues and SOFT2 starts over, as test a shows.
        if (continueKey != 0) {
            MenuDriver.page(10);
            Emu.key(continueKey);
        }
        Emu.waitFor("the game", 5000, () -> GameGlobals.activeScreen == 2);
        MenuDriver.toPlay();
    }

    /** Pause (left soft key), Quit, Yes: back to the main menu. */
    static void quit() {
        Emu.key(Emu.SOFT1);
        // Also waits for four rows, so that row 3 exists before it is tapped.
        Emu.waitFor("pause menu", 3000, () -> GameGlobals.currentScreen == 1 && GameScreen2.buttonRects.length == 4);
        MenuDriver.tapRow(3);
        Emu.key(Emu.SOFT1);
        MenuDriver.page(0);
    }

    /** A game that fails with a score: its fail screen, then the right soft key opens the name entry. */
    static void toNameEntry(int score) {
        playNormal(0);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("pause menu", 3000, () -> GameGlobals.currentScreen == 1);
        // Setting runTotal and forcing screen 8 from the pause menu puts the game in the state of
        // a failed game with that score. The SOFT2 below then reaches name entry without a game
        // being played out.
        GameGlobals.runTotal = score;
        GameGlobals.currentScreen = 8;
        Emu.key(Emu.SOFT2);
        Emu.waitFor("name entry", 3000, () -> GameGlobals.currentScreen == 15);
    }

    static MenuScreen saved() {
        // Building a MenuScreen loads the stored progress into the statics and the table into its
        // arrays, so tests read storage by resetting those values first.
        return new MenuScreen(GameScreen2.instance, MenuDriver.globals());
    }

    @Test
    public void a_progressIsKeptAndContinued() throws Exception {
        playNormal(0);
        GameGlobals.difficulty = 4;
        GameGlobals.runTotal = 50;
        MenuDriver.globals().menu.save(); // as at the end of level 3
        // Difficulty and the saved statics are reset after saving, so the values checked after
        // saved() can only come from storage.
        GameGlobals.difficulty = 1;
        quit();
        GameGlobals.savedLevel = 1;
        GameGlobals.savedTotal = 0;
        GameGlobals.progressSaved = false;
        saved();
        assertEquals(4, GameGlobals.savedLevel);
        assertEquals(50, GameGlobals.savedTotal);
        assertTrue(GameGlobals.progressSaved);
        assertEquals(-1, GameGlobals.challengeStage);
        playNormal(Emu.SOFT1);
        assertEquals(4, GameGlobals.difficulty);
        assertEquals(50, GameGlobals.runTotal);
        // Continuing the saved level 4 must move challengeStage from -1 to 1.
        assertEquals("level 4 unlocks the challenge", 1, GameGlobals.challengeStage);
        quit();
        playNormal(Emu.SOFT2);
        assertEquals(1, GameGlobals.difficulty);
        assertEquals(0, GameGlobals.runTotal);
        quit();
        saved();
        assertEquals(1, GameGlobals.savedLevel);
    }

    @Test
    public void b_nameEntryGoesIntoTheLocalTable() throws Exception {
        toNameEntry(120);
        int score = GameGlobals.runTotal;
        Emu.key(Emu.SOFT1);
        Emu.waitFor("empty name message", 2000, () -> GameGlobals.currentScreen == 26);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("back to the name", 2000, () -> GameGlobals.currentScreen == 15);
        // Multi-tap presses with a 1.1 s gap before the third press, plus two on-screen button
        // taps, must together leave the name "BD".
        Emu.key('2');
        Emu.key('2');
        Emu.sleep(1100);
        Emu.key('2');
        Emu.tap(GameScreen2.buttonX[GameScreen2.ROW3_COL3] + 20, GameScreen2.buttonY[GameScreen2.ROW3_COL3] + 20);
        Emu.tap(GameScreen2.buttonX[GameScreen2.ROW1_COL3] + 20, GameScreen2.buttonY[GameScreen2.ROW1_COL3] + 20);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("submit question", 2000, () -> GameGlobals.currentScreen == 16);
        // SOFT2 here returns to page 0 without the server step of test c. Row 6, page 8 and FIRE
        // then open the local table on page 5.
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
        MenuDriver.tapRow(6);
        MenuDriver.page(8);
        Emu.key(Emu.FIRE);
        MenuDriver.page(5);
        assertEquals("BD", MenuDriver.globals().menu.names[0]);
        assertEquals(score, MenuDriver.globals().menu.scores[0]);
        assertEquals("BD", saved().names[0]);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(8);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void c_submitShowsTheServersAnswer() throws Exception {
        toNameEntry(30);
        Emu.key('2');
        Emu.key(Emu.SOFT1);
        Emu.waitFor("submit question", 2000, () -> GameGlobals.currentScreen == 16);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("result", 5000, () -> GameGlobals.currentScreen == 17);
        // No score reached the server before this, so 30 is in its top ten and its answer YES
        // becomes statusMessage.
        assertEquals("YES", Connection.statusMessage);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void d_onlineListShowsTheServersList() throws Exception {
        MenuDriver.tapRow(6);
        MenuDriver.page(8);
        MenuDriver.tapRow(1);
        MenuDriver.page(6);
        GameScene scene = (GameScene) MenuDriver.screen(1);
        Emu.waitFor("the list", 5000, () -> scene.connectScreen.done);
        // The first line is test c's entry: one '2' press gives "A", followed by a space and its
        // score.
        assertEquals("", Connection.statusMessage);
        assertTrue(Connection.lines[0].startsWith("A "));
        Emu.key(Emu.SOFT2);
        MenuDriver.page(8);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void e_resetDataWipesProgressAndTable() throws Exception {
        GameGlobals.difficulty = 4;
        MenuDriver.globals().menu.save();
        GameGlobals.progressSaved = true;
        // Row 3 of the main menu, then row 1 of page 1, reaches confirm page 9, where SOFT1 wipes
        // both the progress and the table.
        MenuDriver.tapRow(3);
        MenuDriver.page(1);
        MenuDriver.tapRow(1);
        MenuDriver.page(9);
        Emu.key(Emu.SOFT1);
        MenuDriver.page(1);
        MenuScreen loaded = saved();
        assertEquals(1, GameGlobals.savedLevel);
        assertEquals("", loaded.names[0]);
        assertEquals(0, loaded.scores[0]);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
    }

    @Test
    public void f_tableKeepsTheBestFiveInOrderAndMultiTapCycles() throws Exception {
        MenuScreen menu = MenuDriver.globals().menu;
        menu.clear();
        int[] scores = {50, 10, 30, 40, 20, 60};
        for (int i = 0; i < scores.length; i++) {
            menu.setScore(scores[i]);
            // Entry i gets i+1 presses of '7'. One press gives "P", three give "R", four "S", five
            // "7", and six wrap back to "P", as the names show. The score 10, entered as "Q",
            // drops out as the sixth best.
            for (int tap = 0; tap <= i; tap++) {
                menu.handleKey('7');
            }
            menu.handleKey(27);
        }
        GameGlobals.currentScreen = 3;
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, menu.scores);
        assertArrayEquals(new String[] {"P", "P", "S", "R", "7"}, menu.names);
    }

    @Test
    public void z_serverDownShowsTheConnectionError() throws Exception {
        server.stop();
        toNameEntry(10);
        Emu.key('2');
        Emu.key(Emu.SOFT1);
        Emu.waitFor("submit question", 2000, () -> GameGlobals.currentScreen == 16);
        Emu.key(Emu.SOFT1);
        Emu.waitFor("result", 5000, () -> GameGlobals.currentScreen == 17);
        assertEquals("Connection Error.", Connection.statusMessage);
        Emu.key(Emu.SOFT2);
        MenuDriver.page(0);
        MenuDriver.tapRow(6);
        MenuDriver.page(8);
        MenuDriver.tapRow(1);
        MenuDriver.page(6);
        Emu.waitFor("the error", 5000, () -> Connection.statusMessage.equals("Connection Error."));
        // A new server is started so that the AfterClass stop has one to shut.
        server = new LeaderboardServer().start(8642);
    }
}
