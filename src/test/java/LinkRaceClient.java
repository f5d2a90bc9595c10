import java.io.BufferedReader;
import java.io.InputStreamReader;

import harness.Emu;

/**
 * The second device of LinkRaceTest, run in a JVM of its own with the test's JAD (args[0]):
 * starts the racer, opens the link race screen with join chosen, then follows commands read from
 * stdin ("down K", "up K", "key K", "state") and answers each with one line starting with "@".
 */
public class LinkRaceClient {

    /** Starts the racer with the given JAD's properties and opens the link race screen. */
    static void toLinkScreen(String jad) {
        // The JAD's properties give both devices the same link settings.
        Emu.start("RaceMIDlet", "--propertiesjad", jad);
        // Each key is sent only once the expected scene or menu is reached, so it cannot land on
        // the previous screen.
        RaceTests.waitScene("TitleScene");
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("CarMenuScreen");
        RaceTests.waitMenu(8);
        Emu.key(Emu.FIRE);
        RaceTests.waitMenu(2);
        Emu.key(Emu.SOFT1);
        RaceTests.waitMenu(0);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        RaceTests.waitScene("IntroScene");
    }

    public static void main(String[] args) throws Exception {
        toLinkScreen(args[0]);
        // DOWN selects join. The host presses FIRE without it and so hosts.
        Emu.key(Emu.DOWN);
        // The test waits for this line before sending any command.
        System.out.println("@ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Every command, known or not, gets exactly one "@" line. "state" only reports.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.split(" ");
            if (words[0].equals("down")) {
                Emu.keyDown(Integer.parseInt(words[1]));
            } else if (words[0].equals("up")) {
                Emu.keyUp(Integer.parseInt(words[1]));
            } else if (words[0].equals("key")) {
                Emu.key(Integer.parseInt(words[1]));
            }
            Object scene = RaceTests.scene();
            if (scene instanceof RaceScene) {
                RaceScene race = (RaceScene) scene;
                // The word order, which the test reads by index: scene class, track, phase, car 0
                // dist, car 1 dist, isHost.
                System.out.println("@" + scene.getClass().getName() + " " + GameState.trackNumber + " " + race.phase
                        + " " + race.cars[0].dist + " " + race.cars[1].dist + " " + GameState.isHost);
            } else {
                // Outside the race only the scene name is sent, so the answer is a single word.
                System.out.println("@" + scene.getClass().getName());
            }
        }
        // Closing the client's stdin ends this process.
        System.exit(0);
    }
}
