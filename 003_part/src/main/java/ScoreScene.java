/*
 * Shows the result that RaceScene.finish leaves in the static lapEnds and cup. loadAssets picks
 * the cup picture by cup. drawHud lists lap times from firstLine on, then the total, then copies
 * the buffer to the screen rotated. Any key in update's mask requests scene 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The last race's score card: the time of each lap and of the race, and the cup it earned (the
 * empty cup when none). Fire or a soft key goes on to the car menu.
 */
public class ScoreScene extends GameCanvasBase {

    /**
     * Race time at each lap's end, 0 for a lap not reached.
     */
    public static int[] lapEnds = new int[RaceScene.LAPS];
    public static int cup;
    /**
     * Same order as RaceScene's cup values: none, silver, bronze, gold.
     */
    private static final String[] CUPS = {"/7s_Cup.png", "/7s_SilverCup.png", "/7s_BronzeCup.png", "/7s_GoldCup.png"};
    private int firstLine;
    private Image backgroundImage;
    private Image cupImage;

    public ScoreScene(int firstLine) {
        this.firstLine = firstLine;
    }

    public void loadAssets() {
        try {
            backgroundImage = Image.createImage("/7s_MenuBG.png");
            cupImage = Image.createImage(CUPS[cup]);
        } catch (Exception e) {
            System.out.println("score " + e);
        }
    }

    public void update() {
        if ((KeyInput.savedKeyState & 0x70) != 0) {
            GameState.sceneChanger.requestScene(1);
        }
    }

    public void draw() {
        bufferGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void drawHud() {
        int x = (GameState.screenWidth >> 1) + 60;
        // Lap time is the difference of ends: {30000, 62000, 0} lists 30000 and 32000, then stops.
        for (int lap = firstLine; lap < lapEnds.length && lapEnds[lap] != 0; lap++) {
            int y = 40 + (lap - firstLine) * 25;
            textFont.drawDigits(lap + 1, GameState.screenWidth >> 2, y);
            textFont.drawTime(lapEnds[lap] - (lap == 0 ? 0 : lapEnds[lap - 1]), x, y);
        }
        // The total sits below a row for every lap, listed or not, plus 10 pixels.
        textFont.drawTime(lapEnds[lapEnds.length - 1], x, 40 + (lapEnds.length - firstLine) * 25 + 10);
        bufferGraphics.drawImage(cupImage, GameState.screenWidth >> 1, GameState.screenHeight - 20,
                Graphics.HCENTER | Graphics.BOTTOM);
        screenGraphics.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
    }

    public void onHide() {
        backgroundImage = null;
        cupImage = null;
    }
}
