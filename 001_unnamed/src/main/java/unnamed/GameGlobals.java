/*
 * Holds the game's shared state. Most of it is static fields read across screens: screen size,
 * screen ids, soft-key labels, progress and images. It also keeps instance references to the
 * engine, the menu and the connection. The constructor fills the static texts table from a
 * resource. init then creates audio, the language strings, the menu on its first call, a new
 * connection, the arrow and corner images when they are missing, and a screen-sized canvas buffer.
 * drawSoftKeys draws the two bottom labels and records which label sits on each side.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameGlobals {

	public static byte picturesUnlocked = -1;
	
	public static boolean galleryComplete = false;

	public GameScreen2 engine;

	public MenuScreen menu;

	public Connection connection;

	public static Image logoImage;

	public static Image buttonImage;

	public static Image iconImage;

	public static byte savedLevel = 1;

	public static byte challengeStage = -1;

	public static byte difficulty;

	public static int startTotal = 1;

	public static int savedTotal = 1;

	public static boolean progressSaved;

	public static short screenWidth;

	public static short screenHeight;

	public static AudioPlayer audio;

	public static int counter;
	
	public static byte offsetY;
	
	public static byte lineSpacing;
	
	public boolean keyHeld = false;
	
	/** response code of the last request */
	public static int responseCode;
	
	public static int heldKey;
	
	public static boolean requestPending;

	public static boolean stagedLoading;
	
	public static boolean vibrationOn;

	public static int menuPage = 0;

	public static ImageDrawer canvasBuffer;
	
	public static Image arrowImage;
	
	public static int roundScore;
	
	public static int highlightedRow;
	
	public static int soundLabel;
	
	public static byte gameMode;
	
	public static boolean mirrored;
	
	public static byte activeScreen;
	
	public static byte currentScreen;
	
	public static int rightLabelIndex;

	public static int leftLabelIndex;
	
	public static int runTotal;

	public static String[] texts;

	public static Image nextImage;
	public static Image backImage;

	/** In-game pause icon: a two-frame strip, the right frame shown. */
	public static Image cornerImage;

	/** Run total kept with the saved progress. */
	public static int savedScore;
	

	public GameGlobals() {

		this.engine = GameScreen2.instance;

		// Reading Layout.threshold first initialises Layout's screen-relative constants, so
		// screenWidth and screenHeight must already be set here.
		texts = new String[Layout.threshold];
		loadStrings(27648, texts);
	}

	/** Reads lines up to a '$' marker; '~' inside a line stands for a line break. */
	private static void loadStrings(int resourceId, String[] target) {
		int index = 0;
		byte[] data = SpriteLoader.readBytes(resourceId);
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		char current = (char) stream.read();

		while(current != '$') {
			target[index] = "";

			for(; current != '\n' && current != '\r'; current = (char) stream.read()) {
				if(current == '~') {
					target[index] = String.valueOf((new StringBuffer(String.valueOf(target[index]))).append('\n'));
				} else {
					target[index] = String.valueOf((new StringBuffer(String.valueOf(target[index]))).append(current));
				}
			}

			// Skips one extra line-break character, so a "\r\n" pair does not produce an empty
			// entry.
			current = (char) stream.read();
			if(current == '\n' || current == '\r') {
				current = (char) stream.read();
			}

			++index;
		}

	}

	public final void init() {

		mirrored = false;
		stagedLoading = false;
		audio = new AudioPlayer();
		
		GameScreen2.texts = SpriteLoader.openStrings(1026);
		engine.setLanguage(1026);
		
		// The menu is created once and kept across init calls. galleryComplete is set only at that
		// moment, when picturesUnlocked is 5.
		if (this.menu == null) {
			this.menu = new MenuScreen(this.engine, this);
			if (GameGlobals.picturesUnlocked == 5) {
				galleryComplete = true;
			}
		}

		this.connection = new Connection(this);

		if (arrowImage == null) {
			arrowImage = SpriteLoader.loadImage(6144);
		}
		if (cornerImage == null) {
			cornerImage = SpriteLoader.loadImage(6145);
		}
		// The buffer is sized from screenWidth and screenHeight, which must be set before init
		// runs.
		canvasBuffer = new ImageDrawer(screenWidth, screenHeight);
		SpriteLoader.clearCache();
	}
	public final void drawSoftKeys(int leftLabel, int rightLabel, Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// In mirrored layouts the two labels swap, so each is drawn on the opposite side.
		if (mirrored) {
			int swap = leftLabel;
			leftLabel = rightLabel;
			rightLabel = swap;
		}
		
		// Labels use bottom anchors at screenHeight + 1, 2 px in from each edge. A label of -1, or
		// one with no string, leaves that side empty.
		int baseY = screenHeight - 1;

		engine.textDrawer.setFont(GameScreen2.buttonsB);
		if(leftLabel != -1 && GameScreen2.texts.getString(leftLabel) != null) {
			String leftText = GameScreen2.texts.getString(leftLabel);
			engine.textDrawer.measureText(leftText);
			engine.textDrawer.drawText(graphics, leftText, 2, baseY + 2, Graphics.BOTTOM | Graphics.LEFT);
		}

		if(rightLabel != -1 && GameScreen2.texts.getString(rightLabel) != null) {
			String rightText = GameScreen2.texts.getString(rightLabel);
			engine.textDrawer.measureText(rightText);
			engine.textDrawer.drawText(graphics, rightText, screenWidth - 2, baseY + 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
		
		// Stores the labels after any swap, so leftLabelIndex is the label actually drawn on the
		// left.
		leftLabelIndex = leftLabel;
		rightLabelIndex = rightLabel;
	}
}
