/*
 * Runs the host-or-join choice for a link race. Each frame, update reads the saved key state. It
 * either flips the choice or starts run() on a new thread, so the blocking Network.open does not
 * hold up the frame loop. The waiting flag locks the choice while the link opens and turns the
 * highlight yellow. Once Network.connection is set, the next update sets GameState for the first
 * track and requests the race screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The link race's start (main menu text 51): host (text 52) or join (text 53). The host waits for
 * the other device to connect, the client connects to it; then both race on the first track.
 * The left soft key goes back to the main menu.
 */
public class IntroScene extends GameCanvasBase implements Runnable {

    private Image backgroundImage;
    private int selected;
    private boolean waiting;

    public void loadAssets() {
        try {
            backgroundImage = Image.createImage("/7s_MenuBG.png");
        } catch (Exception e) {
            System.out.println("intro " + e);
        }
    }

    public void run() {
        try {
            // selected 0 means host, which listens and waits for the other device; 1 joins.
            Network.open(selected == 0);
        } catch (Exception e) {
            System.out.println("link " + e);
        }
        // Cleared on failure too, so the player can choose again after a link that could not be
        // opened.
        waiting = false;
    }

    public void update() {
        // Tested before any key, so a connection made while a key is down still starts the race.
        if (Network.connection != null) {
            GameState.quickRace = false;
            GameState.trackNumber = 1;
            GameState.mapIndex = 0;
            GameState.raceScreen = 3;
            GameState.sceneChanger.requestScene(GameState.raceScreen);
        } else if ((KeyInput.savedKeyState & 0x20) != 0) {
            Network.close();
            CarMenuScreen.state = 0;
            GameState.sceneChanger.requestScene(1);
        } else if (!waiting && (KeyInput.savedKeyState & 3) != 0) {
            selected = 1 - selected;
        } else if (!waiting && (KeyInput.savedKeyState & 0x50) != 0) {
            waiting = true;
            new Thread(this).start();
        }
    }

    public void draw() {
        bufferGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        bufferGraphics.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    public void drawHud() {
        textFont.drawLine(51, (GameState.screenWidth - textFont.getLineWidth(51)) >> 1, 30);
        for (int i = 0; i < 2; i++) {
            int y = (GameState.screenHeight >> 1) + i * 40;
            if (i == selected) {
                bufferGraphics.setColor(waiting ? 0xFFFF00 : 0xFFFFFF);
                bufferGraphics.drawRect(40, y - 4, GameState.screenWidth - 80, 26);
            }
            textFont.drawLine(52 + i, (GameState.screenWidth - textFont.getLineWidth(52 + i)) >> 1, y);
        }
        screenGraphics.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
    }

    public void onHide() {
        backgroundImage = null;
    }
}
