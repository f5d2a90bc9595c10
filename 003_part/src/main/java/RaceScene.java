import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A race of three laps on a track whose race info shows three times: the time for each lap. The
 * laps driven within their time give the cup: three gold, two silver, one bronze (trophies 3, 1
 * and 2), none a lost race. ResultScene races the same laps against one time for the whole race.
 * The race waits for fire, then runs until one car has done its laps; the right soft key halts it
 * (RaceState then leaves or resumes). A won cup in career mode goes into Progress, opens the next
 * track and the cars that race there, and is saved. Fire after the finish shows ScoreScene.
 */
public class RaceScene extends RaceState {

    public static final int LAPS = 3;
    // The race info's times in seconds, by track number: one for the whole race on the tracks
    // of ResultScene, one per lap on the others.
    public static final int[][] TIMES = {{}, {94}, {106}, {106}, {33, 39, 57}, {37, 29, 49}, {29, 38, 33},
            {105}, {34, 31, 42}, {94}, {32, 36, 60}, {103}, {38, 30, 50}};
    // The trophy of each worth: none, bronze, silver, gold. The swap is its own inverse, so the
    // same table gives each trophy's worth.
    private static final int[] WORTH = {0, 2, 1, 3};

    public int[] lapEnds = new int[LAPS];
    public int cup;
    public Image resultImage;

    public RaceScene() {
        phase = 2;
        GameState.raceState = this;
    }

    public void update() {
        // Phase 1 is halted and 4 is finished: fire then ends the link. Only after the finish does
        // it ask for scene 6.
        if ((phase == 1 || phase == 4) && (KeyInput.savedKeyState & 0x50) != 0) {
            Network.close();
            // Touch steers only in the race: the menus read taps as taps again.
            KeyInput.touchEnabled = false;
            if (phase == 4) {
                GameState.sceneChanger.requestScene(6);
            }
        }
        if (phase != 0) {
            // What the other device sent while this one does not race (before the start, halted)
            // is old: the race reads only what follows.
            while (Network.incoming.receive() != null) {
            }
        }
        // Phase is read again afterwards, since RaceState may change it.
        super.update();
        if (phase != 0) {
            return;
        }
        Car car = cars[playerIndex];
        // Each lap's end is stored once, on the first frame that car.laps passes it. If laps goes
        // from 0 to 1 at elapsed 41000, lapEnds[0] becomes 41000.
        for (int lap = 0; lap < LAPS && lap < car.laps; lap++) {
            if (lapEnds[lap] == 0) {
                lapEnds[lap] = elapsed;
            }
        }
        // Percent of the whole race: laps done plus the part of the current lap, over LAPS.
        progress = (int) ((car.laps + car.dist / trackSpline.nodes.length) * 100 / LAPS);
        // The race ends when either car has its laps; it counts as first only when the player's
        // car has them.
        if (car.laps >= LAPS || cars[opponentIndex].laps >= LAPS) {
            finish(car.laps >= LAPS);
            phase = 4;
        } else if ((KeyInput.savedKeyState & 0x40) != 0) {
            phase = 1;
        }
    }

    /** Laps within their times: 0 to 3 give no cup, bronze, silver and gold. */
    public int award() {
        int inTime = 0;
        for (int lap = 0; lap < LAPS; lap++) {
            // A lap's own time is its end minus the previous end. Ends 30000, 70000 and 120000 on
            // track 4 (33, 39, 57 s) give laps of 30, 40 and 50 s: two in time, silver. Only valid
            // for rows with three times; ResultScene handles the one-time tracks.
            if (lapEnds[lap] - (lap == 0 ? 0 : lapEnds[lap - 1]) <= TIMES[GameState.trackNumber][lap] * 1000) {
                inTime++;
            }
        }
        return WORTH[inTime];
    }

    public String resultName() {
        return cup == 0 ? "/7s_Lost.png" : cup == 3 ? "/7s_GoldCup.png" : cup == 1 ? "/7s_SilverCup.png" : "/7s_BronzeCup.png";
    }

    /** Only the car that did its laps first earns anything; the career keeps the better cup. */
    private void finish(boolean first) {
        cup = first ? award() : 0;
        ScoreScene.lapEnds = lapEnds;
        ScoreScene.cup = cup;
        int track = GameState.trackNumber;
        // Quick races and link races leave the career unchanged.
        if (cup != 0 && !GameState.quickRace && Network.connection == null) {
            // Compared by worth, since trophy numbers are not in order of worth (silver is 1,
            // bronze 2).
            if (WORTH[cup] > WORTH[Progress.trophies[track - 1]]) {
                Progress.trophies[track - 1] = cup;
            }
            // Only a cup on the newest open track opens the next one; track 12 is the last.
            if (track == Progress.unlockedTracks && track < 12) {
                Progress.unlockedTracks++;
            }
            // Each car's quick race track (1, 5, 10, 11) opens it in the career.
            int tracks = Progress.unlockedTracks;
            // With 10 tracks open: 1 + 1 + 1 + 0 = 3 cars.
            Progress.unlockedCars = 1 + (tracks >= 5 ? 1 : 0) + (tracks >= 10 ? 1 : 0) + (tracks >= 11 ? 1 : 0);
            GameState.progress.save();
        }
        try {
            resultImage = Image.createImage(resultName());
        } catch (Exception e) {
            System.out.println("result " + e);
        }
    }

    public void draw() {
        super.draw();
        snowEffect.draw(GameCanvasBase.bufferGraphics);
    }

    /** Laps and race time at the top, the result in the middle once finished. */
    public void drawHud() {
        Car car = cars[playerIndex];
        // The lap being driven, 1 to 3; it stays at 3 once all laps are done.
        textFont.drawDigits(Math.max(0, Math.min(LAPS, car.laps + 1)), GameState.screenWidth >> 1, 10);
        textFont.drawTime(elapsed, GameState.screenWidth - 10, 10);
        if (phase == 4 && resultImage != null) {
            bufferGraphics.drawImage(resultImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
        super.drawHud();
    }
}
