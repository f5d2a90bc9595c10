import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Emu;

/**
 * A link race between this emulator (the host) and a second one in another JVM
 * (LinkRaceClient, which joins) over the socket that Race-Host and Race-Port name: the suite's
 * JAD, with a free port so that other runs on this machine do not meet this one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinkRaceTest {

    private static Process client;
    private static PrintStream toClient;
    private static BufferedReader fromClient;

    /** Sends a command to the client; its answer split in words: scene, track, phase, dists, host. */
    static String[] client(String command) throws Exception {
        toClient.println(command);
        toClient.flush();
        return answer();
    }

    static String[] answer() throws Exception {
        // Lines without "@" are other output of the client and are skipped.
        for (String line = fromClient.readLine(); ; line = fromClient.readLine()) {
            if (line.startsWith("@")) {
                return line.substring(1).split(" ");
            }
        }
    }

    /**
     * Polls "state" until the word at index equals field, for up to 10 s, then asserts it.
     */
    static String[] waitClient(String what, String field, int index) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        String[] state = client("state");
        // The length check covers the one-word answers sent outside the race.
        while (!(state.length > index && state[index].equals(field)) && System.currentTimeMillis() < end) {
            Emu.sleep(100);
            state = client("state");
        }
        assertTrue("client: " + what, state.length > index && state[index].equals(field));
        return state;
    }

    @BeforeClass
    public static void hostAndJoin() throws Exception {
        // Port 0 lets the system pick a free port, which goes into the copied JAD.
        ServerSocket free = new ServerSocket(0);
        String jad = "target/link-race.jad";
        PrintStream out = new PrintStream(new FileOutputStream(jad));
        BufferedReader suite = new BufferedReader(new FileReader("src/main/jad/games-suite.jad"));
        for (String line = suite.readLine(); line != null; line = suite.readLine()) {
            // Only the Race-Port line changes. Every other line of the suite's JAD is copied as it
            // is.
            out.println(line.startsWith("Race-Port:") ? "Race-Port: " + free.getLocalPort() : line);
        }
        suite.close();
        out.close();
        free.close();
        // The host has chosen host before the client starts, so it is listening when the client
        // joins.
        LinkRaceClient.toLinkScreen(jad);
        Emu.key(Emu.FIRE);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Same JVM and classpath, so the client runs the same classes. Headless keeps it off the
        // display.
        ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp",
                System.getProperty("java.class.path"), "LinkRaceClient", jad);
        // stderr goes to a file so an unread pipe cannot fill and stall the client.
        builder.redirectError(new File("target/link-client.err"));
        client = builder.start();
        toClient = new PrintStream(client.getOutputStream());
        fromClient = new BufferedReader(new InputStreamReader(client.getInputStream()));
        assertEquals("ready", answer()[0]);
        // FIRE on the client confirms join.
        client("key " + Emu.FIRE);
    }

    @AfterClass
    public static void stop() {
        if (client != null) {
            // The client runs across all tests and is killed only after the last one.
            client.destroy();
        }
    }

    @Test
    public void a_bothReachTheRaceOnOneTrack() throws Exception {
        RaceTests.waitScene("ResultScene");
        // This emulator must be the host.
        assertTrue(GameState.isHost);
        String[] state = waitClient("in the race", "ResultScene", 0);
        assertEquals(String.valueOf(GameState.trackNumber), state[1]);
        // state[5] is the client's isHost.
        assertEquals("false", state[5]);
    }

    @Test
    public void b_eachDevicesKeysMoveItsOwnCar() throws Exception {
        final RaceScene race = (RaceScene) RaceTests.scene();
        // The host starts first; what it sent while the client waited must not hold the client back.
        Emu.key(Emu.FIRE);
        Emu.sleep(4000);
        // The client starts 4 s after the host.
        client("key " + Emu.FIRE);
        // state[2] is the client's phase, and "0" means racing.
        waitClient("racing", "0", 2);
        // The client holds UP from here until the last test releases it.
        client("down " + Emu.UP);
        // The client's car starts behind the line, the host's on it.
        Emu.waitFor("the client's car moves on the host", 5000, () -> race.cars[1].dist > 1 && race.cars[1].dist < 30);
        // Only the client's key is held, so the host's car must still be at 0.
        assertEquals("the host's car stands", 0, race.cars[0].dist, 0.01f);
        Emu.keyDown(Emu.UP);
        Emu.waitFor("the host's car moves", 5000, () -> race.cars[0].dist > 1);
        long end = System.currentTimeMillis() + 1500;
        String[] state = client("state");
        // Gives the link up to 1.5 s to bring the host's car, state[3], onto the client.
        while (Float.parseFloat(state[3]) < 1 && System.currentTimeMillis() < end) {
            state = client("state");
        }
        assertTrue("the client sees the host's car move", Float.parseFloat(state[3]) >= 1);
        // state[4] is the client's own car, which must still be between 1 and 30.
        assertTrue("and its own car on", Float.parseFloat(state[4]) > 1 && Float.parseFloat(state[4]) < 30);
        Emu.keyUp(Emu.UP);
    }

    @Test
    public void c_theRaceEndsOnBoth() throws Exception {
        final RaceScene race = (RaceScene) RaceTests.scene();
        // The client's car is moved on in steps (less than half a lap, as a drive would) and
        // crosses the line under its own keys.
        final Car car = race.cars[1];
        // Stops early once the phase leaves 0, or after RaceScene.LAPS laps.
        for (int lap = 0; race.phase == 0 && lap < RaceScene.LAPS; lap++) {
            final int laps = car.laps;
            // Sets dist to 21, 42, then 63 (capped at 63.5), 300 ms apart.
            for (float dist = 21; dist < 64; dist += 21) {
                car.dist = Math.min(dist, 63.5f);
                Emu.sleep(300);
            }
            // Waits for laps to rise above its value from before the steps.
            Emu.waitFor("a lap", 4000, () -> car.laps > laps);
        }
        // Phase 4 is the end of the race, and cup 0 means the host lost.
        Emu.waitFor("the host ends the race", 4000, () -> race.phase == 4);
        assertEquals("the host lost", 0, race.cup);
        waitClient("the race ends on the client", "4", 2);
        // Releases the UP key the client has held since the second test.
        client("up " + Emu.UP);
    }
}
