import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameView extends GameCanvas {

	public static MainMIDlet midlet;

	private GameState state;
	private LoadingScreen loadingScreen;

	public static int keyMask = 0;
	public static int previousKeys = 0;
	private int frameKeys = 0;

	private int phase;
	private int stateId = 0;

	public static Image backBuffer = null;
	/** Touch coordinates */
	public static int touchY = -1, touchX = -1, touchStartY = -1,
			touchStartX = -1;
	/** Drag Coordinates */
	public static int dragY = -1, dragX = -1;
	public static int touchButtons = 0;
	public static float dragAngle = 0.0f;

	public GameView(MainMIDlet midletReference) {
		super(false);
		setFullScreenMode(true);

		try {
			// The back buffer has the canvas's size; every frame is copied onto the screen as it
			// is, so buffer x is screen x.
			backBuffer = Image.createImage(getWidth(), getHeight());
			GameState.bufferGraphics = backBuffer.getGraphics();
		} catch (Exception e) {

		}

		midlet = midletReference;
		GameState.screenGraphics = getGraphics();
		AppConfig.screenHeight = getHeight();
		AppConfig.screenWidth = getWidth();
		phase = 5;
		stateId = 0;
	}

	/**
	 * The switch happens over later frames: phase 1 exits the current state, phase 2 builds the
	 * new one, phase 6 waits for loading.
	 */
	public final void requestState(int newStateId) {
		stateId = newStateId;
		phase = 1;
	}

	private void createState() {
		switch (stateId) {
		case 0:
			state = new SplashScreen();
			break;
		case 1:
			state = new MenuScreen();
			break;
		case 2:
			state = new GameScreen();
			break;
		}

	}

	public final void sizeChanged(int w, int h) {
		// The back buffer, the screen sizes and the font's Graphics follow the canvas's new size,
		// as the constructor and phase 4 first set them.
		backBuffer = Image.createImage(w, h);
		GameState.screenGraphics = getGraphics();
		GameState.bufferGraphics = backBuffer.getGraphics();
		AppConfig.screenHeight = h;
		AppConfig.screenWidth = w;
		if (GameState.font != null)
			GameState.font = new BitmapFont(GameState.bufferGraphics, "7s_Font", 1);
	}

	public final void pause() {
		// Only a running game can pause; phase 3 then draws the pause text each frame until a key
		// or touch resumes.
		if (phase == 0) {
			phase = 3;

			if (AppConfig.activeState != null)
				AppConfig.activeState.render();
		}
	}

	public final void hideNotify() {
		pause();
	}

	public final void runFrame() {
		switch (phase) {
		// running
		case 0: {
			// frameKeys holds the keys pressed since the last frame; keyMask keeps keys that are
			// held down until they are released.
			previousKeys = frameKeys;
			frameKeys = 0;

			try {
				state.updateFrameRate();
				state.update();
				state.render();
				// Copies the back buffer to the screen; the source size must match the size used
				// when the buffer was created.
				GameState.screenGraphics.drawRegion(backBuffer,
						// source x, y, width, height
						0, 0, getWidth(), getHeight(),
						// rotation
						Sprite.TRANS_NONE,
						// destination x, y
						0, 0,

						// anchor
						0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;

		// leave the current state
		case 1: {
			if (state != null) {
				if (loadingScreen != null) {
					if (!loadingScreen.running) {
						// The loading thread is started before exit so it can draw while the old
						// state releases its resources.
						loadingScreen.start();
					}
				}
				state.exit();
				System.gc();
			}
			phase = 2;
		}
			break;

		// create the requested state
		case 2: {
			createState();
			// Returns without flushing, so this frame shows nothing new on screen.
			state.enter();
			phase = 6;
			frameKeys = 0;
			return;
		}

		// paused
		case 3: {
			GameState.bufferGraphics.setColor(0x00000000);
			GameState.bufferGraphics.fillRect(0, 0, AppConfig.screenWidth,
					AppConfig.screenHeight);
			// Text 27 wider than the buffer is wrapped instead of centred.
			if (GameState.font.getTextWidth(27) > AppConfig.screenWidth) {
				GameState.font.drawWrappedText(27, 5, (AppConfig.screenHeight >> 1) - 8);
			} else {
				GameState.font.drawText(27, (AppConfig.screenWidth >> 1)
						- (GameState.font.getTextWidth(27) >> 1),
						AppConfig.screenHeight >> 1);
			}
			GameState.screenGraphics.drawImage(backBuffer, 0, 0, 0);
		}
			break;

		// load shared resources
		case 4: {
			AppConfig.activeState = new GameFlags();
			GameState.font = new BitmapFont(GameState.bufferGraphics,
					"7s_Font", 1);
			loadingScreen = new LoadingScreen(this);
			phase = 2;
		}
			break;

		// startup
		case 5: {
			phase = 4;
		}
			break;

		// wait for the loading screen
		case 6: {
			// State 0 skips waiting for the loading bar; other states wait until the bar reaches
			// 161, which needs a loading image at least 187 pixels tall.
			if (stateId == 0) {
				loadingScreen.stop();
				System.gc();
				previousKeys = 0;
				frameKeys = 0;
				phase = 0;
				GameState.resetTimer();
			} else {
				if (LoadingScreen.barHeight >= 161) {
					loadingScreen.stop();
					System.gc();
					previousKeys = 0;
					touchY = touchX = -1;
					frameKeys = 0;
					phase = 0;
					GameState.resetTimer();
					if (GameFlags.enabled) {
						AppConfig.activeState.enter();
					}
				}
			}
		}
			break;
		}
		this.flushGraphics();
	}

	// key pressed
	public final void keyPressed(int keyCode) {

		if (phase == 3) {
			if (GameFlags.enabled) {
				AppConfig.activeState.enter();
			}
			phase = 0;
			AppConfig.screenHeight = getHeight();
			AppConfig.screenWidth = getWidth();
			GameState.currentTime = System.currentTimeMillis();
		} else {
			switch (keyCode) {
			case KEY_NUM8:
			case -2: {
				// In state 2 with screenState 0, the arrow and fire keys all map to bit 512, the
				// same bit as KEY_NUM0; the number keys keep their own bits.
				if (stateId == 2
						&& GameScreen.screenState == 0 && keyCode == -2)
				{
					keyMask |= 512;
					frameKeys |= 512;
					break;
				}
				keyMask |= 2;
				frameKeys |= 2;
				break;
			}

			case KEY_NUM4:
			case -3: {
				if (stateId == 2
						&& GameScreen.screenState == 0 && keyCode == -3)
				{
					keyMask |= 512;
					frameKeys |= 512;
					break;
				}
				keyMask |= 4;
				frameKeys |= 4;
				break;
			}

			case KEY_NUM6:
			case -4: {
				if (stateId == 2
						&& GameScreen.screenState == 0 && keyCode == -4)
				{
					keyMask |= 512;
					frameKeys |= 512;
					break;
				}
				keyMask |= 8;
				frameKeys |= 8;
				break;
			}

			case KEY_NUM5:
			case -5: {
				if (stateId == 2
						&& GameScreen.screenState == 0 && keyCode == -5)
				{
					keyMask |= 512;
					frameKeys |= 512;
					break;
				}
				keyMask |= 16;
				frameKeys |= 16;
				break;
			}

			case KEY_NUM2:
			case -1: {
				if (stateId == 2
						&& GameScreen.screenState == 0 && keyCode == -1)
				{
					keyMask |= 512;
					frameKeys |= 512;
					break;
				}
				keyMask |= 1;
				frameKeys |= 1;
				break;
			}

			case -6:
			case -21: {
				keyMask |= 32;
				frameKeys |= 32;
				break;
			}

			case -7:
			case -22: {
				keyMask |= 64;
				frameKeys |= 64;
				break;
			}

			case KEY_NUM1: {
				keyMask |= 1024;
				frameKeys |= 1024;
				break;
			}

			case KEY_NUM3: {
				keyMask |= 2048;
				frameKeys |= 2048;
				break;
			}

			case KEY_STAR: {
				keyMask |= 256;
				frameKeys |= 256;
				break;
			}
			case KEY_NUM0: {
				keyMask |= 512;
				frameKeys |= 512;
				break;
			}
			case KEY_POUND: {
				keyMask |= 128;
				frameKeys |= 128;
				break;
			}

			case KEY_NUM9: {
				keyMask |= 8192;
				frameKeys |= 8192;
				break;
			}

			case KEY_NUM7: {
				keyMask |= 4096;
				frameKeys |= 4096;
			}

			}

		}

	}

	// key released
	public final void keyReleased(int keyCode) {
		// Any non-zero key release also resumes from pause, just as a key press does.
		if (phase == 3 && keyCode != 0) {
			if (GameFlags.enabled) {
				AppConfig.activeState.enter();
			}
			phase = 0;
			GameState.currentTime = System.currentTimeMillis();
		} else {
			// Release clears the key's bit; in state 2 an arrow or fire key may have set 512
			// instead (see keyPressed), so that is cleared too.
			if (stateId == 2 && keyCode <= -1 && keyCode >= -5)
				keyMask &= ~512;
			switch (keyCode) {
			case KEY_NUM8:
			case -2: {
				keyMask &= ~2;
				break;
			}

			case KEY_NUM4:
			case -3: {
				keyMask &= ~4;
				break;
			}

			case KEY_NUM6:
			case -4: {
				keyMask &= ~8;
				break;
			}

			case KEY_NUM5:
			case -5: {
				keyMask &= ~16;
				break;
			}

			case KEY_NUM2:
			case -1: {
				keyMask &= ~1;
				break;
			}

			case -6:
			case -21: {
				keyMask &= ~32;
				break;
			}

			case -7:
			case -22: {
				keyMask &= ~64;
				break;
			}

			case KEY_NUM1: {
				keyMask &= ~1024;
				break;
			}

			case KEY_NUM3: {
				keyMask &= ~2048;
				break;
			}
			case KEY_STAR: {
				keyMask &= ~256;
				break;
			}
			case KEY_NUM0: {
				keyMask &= ~512;
				break;
			}
			case KEY_POUND: {
				keyMask &= ~128;
				break;
			}

			case KEY_NUM9: {
				keyMask &= ~8192;
				break;
			}

			case KEY_NUM7: {
				keyMask &= ~4096;
			}
				break;
			}
		}
	}

	public final void pointerPressed(int x, int y) {

		try {
			touchX = x;
			touchY = y;
			touchStartX = x;
			touchStartY = y;
			AppConfig.touchActive = true;
			AppConfig.touchHeld = true;

			if (phase == 3) {
				if (GameFlags.enabled) {
					AppConfig.activeState.enter();
				}
				phase = 0;
				GameState.currentTime = System.currentTimeMillis();
				touchY = touchX = touchStartY = touchStartX = -1;
			} else {
				// A press within 40 pixels above or 80 pixels below the help scroll thumb, in the
				// right 90 pixels, marks touch button 2 and returns before the pause check's
				// fall-through.
				if ((touchY <= MenuScreen.scrollPosition + 80.0f)
						&& (touchY >= MenuScreen.scrollPosition - 40.0f)
						&& (touchX >= AppConfig.screenWidth - 90)
						&& (touchX <= AppConfig.screenWidth)) {
					touchButtons |= 0x00000002;
					return;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception arised" + "\t" + touchX + "\t"
					+ touchY);
		}
	}

	public final void pointerReleased(int x, int y) {
		// Taps on the 45-pixel squares in the bottom corners act as the two soft keys (-6 and
		// -7), pressed and released.
		if ((touchX >= 0) && (touchX <= 45)
				&& (touchY >= AppConfig.screenHeight - 45)
				&& (touchY <= AppConfig.screenHeight)) {
			keyPressed(-6);
			keyReleased(-6);
			touchY = touchX = -1;
			AppConfig.touchActive = false;
		} else if ((touchX >= AppConfig.screenWidth - 45)
				&& (touchX <= AppConfig.screenWidth)
				&& (touchY >= AppConfig.screenHeight - 45)
				&& (touchY <= AppConfig.screenHeight)) {
			keyPressed(-7);
			keyReleased(-7);
			touchY = touchX = -1;
			AppConfig.touchActive = false;
		}
		AppConfig.touchHeld = false;
		touchStartX = touchStartY = dragX = dragY = -1;
		dragAngle = 0.0f;
		touchButtons = 0;
	}

	public final void pointerDragged(int x, int y) {

		dragX = x;
		dragY = y;

		dragAngle = (float) MathUtil.angle(touchStartX - dragX, touchStartY
				- dragY);

		// Converts radians to degrees, so the thresholds below are in the range -180 to 180.
		dragAngle = (float) (dragAngle * 180 / Math.PI);

		// Only the first drag event after a press turns into a key, pressed and released, because
		// touchActive is cleared at the end.
		if (AppConfig.touchActive
				&& (!(stateId == 2 && GameScreen.screenState == 0))) {
			// Vertical swipes count only when the touch started more than 70 pixels from the
			// middle of the screen width.
			if ((touchX > (AppConfig.screenWidth >> 1) + 70)
					|| (touchX < (AppConfig.screenWidth >> 1) - 70)) {
				if (((dragAngle > 140 && dragAngle <= 180) || (dragAngle < -140 && dragAngle >= -180))) {
					keyPressed(-2);
					keyReleased(-2);
				} else if (dragAngle > -40 && dragAngle < 40) {
					keyPressed(-1);
					keyReleased(-1);
				}
			}
		}

		if (AppConfig.touchActive
				&& (!(stateId == 2 && GameScreen.screenState == 0))) {
			if (dragAngle > 40 && dragAngle < 140) {
				keyPressed(-3);
				keyReleased(-3);
			} else if (dragAngle < -40 && dragAngle > -140) {
				keyPressed(-4);
				keyReleased(-4);
			}
		}
		AppConfig.touchActive = false;
	}

	public final void destroy() {
		midlet = null;
		if (state != null)
			state.exit();
		state = null;
		if (loadingScreen != null)
			loadingScreen.release();
		loadingScreen = null;
		AppConfig.audioPlayer = null;
		if (AppConfig.activeState != null)
			AppConfig.activeState.exit();

		AppConfig.activeState = null;

		AppConfig.musicPlayer = null;
	}

}
