/*
 * Holds the frame state that every game state shares: the screen and back-buffer graphics, the
 * font and the per-frame time step. Subclasses supply update, render, enter and exit, and GameView
 * drives them.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameState {

	public static Graphics screenGraphics = null;
	public static Graphics bufferGraphics = null;

	public static int deltaMs = 0;

	public static long currentTime = 0;
	public static long previousTime = 0;

	public static BitmapFont font;

	private int framesThisSecond = 0;
	private int accumulatedMs = 0;

	public abstract void update();

	public abstract void render();

	public abstract void enter();

	public abstract void exit();

	public final void updateFrameRate() {
		previousTime = currentTime;
		currentTime = System.currentTimeMillis();
		// The delta is measured from the previous call. Calling resetTimer first keeps the first
		// delta from spanning a long load.
		deltaMs = (int) (currentTime - previousTime);

		accumulatedMs += deltaMs;
		++framesThisSecond;

		// Subtracting 1000, rather than zeroing, keeps the overshoot. For example, 980 plus 45
		// leaves 25 counted toward the next second.
		if (accumulatedMs >= 1000) {
			accumulatedMs -= 1000;
			framesThisSecond = 0;
		}
	}

	public static void resetTimer() {
		previousTime = currentTime = System.currentTimeMillis();
		deltaMs = 0;
	}

	// The car racer's (003) shared state. screenWidth and screenHeight are the landscape back
	// buffer's width and height (the canvas drawn rotated: its height and width).
	public static int screenWidth, screenHeight;
	public static KeyInput sceneChanger, screenManager;
	public static Progress progress;
	public static Volume volume, soundPlayer;
	public static RaceState raceState;
	public static boolean quickRace, vibrationOn, firstTrackSet, isHost = true;
	public static int carNumber, trackNumber, mapIndex, raceScreen, raceStartTime;
}
