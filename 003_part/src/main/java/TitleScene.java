import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * First scene: the title picture until a key, a touch or three seconds, then the car menu. At the
 * very first start (nothing saved yet) the menu opens on the language list.
 */
public final class TitleScene extends GameCanvasBase {

    private Image picture;
    private int shown;

    public void loadAssets() {
        try {
            picture = Image.createImage("/7s_Title.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void update() {
        // Adds real frame time, so three seconds last the same at any frame rate.
        shown += tickStep;
        // A touchX of -1 means no tap.
        if (KeyInput.savedKeyState != 0 || KeyInput.touchX >= 0 || shown >= 3000) {
            // The tap is consumed here so that the menu does not take it as a choice.
            KeyInput.touchX = -1;
            KeyInput.touchY = -1;
            if (!Progress.stored) {
                // State 8 makes the menu open on the language list.
                CarMenuScreen.state = 8;
            }
            GameState.sceneChanger.requestScene(1);
        }
    }

    public void draw() {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        bufferGraphics.drawImage(picture, GameState.screenWidth >> 1, GameState.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    public void drawHud() {
        screenGraphics.drawRegion(bufferImage, 0, 0, bufferImage.getWidth(), bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
    }

    public void onHide() {
        picture = null;
    }
}
