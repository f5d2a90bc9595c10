/**
 * Static settings and shared state of the puzzle: screen size, font line height, the chosen
 * puzzle and mode, touch state, the music controller, the sound player and the screen manager.
 */
public final class AppConfig {

	/** Size of the canvas, which is also the size of the back buffer every page draws into. */
	public static int screenWidth = 0;
	/**
	 * Both stay 0 until they are set. Centring and the wrap margin in BitmapFont read them.
	 */
	public static int screenHeight = 0;

	/** Line height of the font; GameScreen reads it as fontHeight, MenuScreen as lineHeight. */
	public static final int fontHeight = 18;
	public static final int lineHeight = fontHeight;

	/** Puzzle 0 to 2, and whether its scripted solution is shown instead of played. */
	public static int level = 0;
	public static boolean solutionMode = false;

	/** When set, a tap on a menu row only moves the highlight instead of also confirming it. */
	public static final boolean keypadMode = false;
	/**
	 * This is a constant copied from keypadMode, so it is false for as long as keypadMode is.
	 */
	public static final boolean tapHighlightsOnly = keypadMode;

	public static boolean touchActive = false;
	public static boolean touchHeld = false;

	public static GameState activeState = null;

	/** The one music player, under the names its callers use. */
	public static SoundPlayer sound = null;
	/**
	 * MainMIDlet.startApp points all four at one SoundPlayer. They are null before that.
	 */
	public static SoundPlayer soundPlayer = null;
	public static SoundPlayer audioPlayer = null;
	public static SoundPlayer musicPlayer = null;

	public static GameView screenManager = null;
}
