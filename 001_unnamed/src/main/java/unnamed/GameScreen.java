/*
 * Runs the startup flow as a state machine in the static state2. The order is: language list (5)
 * when more than one language exists, client logo (2) when enabled, logo (1), music prompt (4),
 * then the press-key screen (3). The press-key screen leaves the flow with setMode(1) and state
 * 10. render advances the timed logos, while onIndex advances the prompts and the list. Every
 * state change is followed by onActive(false), which drops the previous images, then
 * onFocus(false), which loads the new state's images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.PoppingManiaMIDlet;

public final class GameScreen
extends Screen {

	public MenuModel menuModel;
	public int[] codes;
	
	public GameGlobals globals;

	public GameScreen2 screen;

	public int elapsed;

	/**
	 * 60 * 60 gives 3600, so each logo stays up for 3.6 seconds of counted time.
	 */
	public int splashDuration = 60 * 60; /** how long each logo screen stays up, in milliseconds */

	public static byte state2; /** 1 and 2 timed logo screens, 3 press-key screen, 4 music prompt, 5 language selection */

	public Image background;
	public Image overlay;
	public Image hintImage;
	public Image titleImage;

	public int frameCounter;

	public GameScreen() {
		screen = GameScreen2.instance;
		Options.enabled = true;
		Options.timeoutMs = 70L;
		elapsed = 0;
		// The payload set on Screen must be a GameGlobals, or this cast fails.
		globals = (GameGlobals) Screen.getPayload();

		if (PoppingManiaMIDlet.languages.size() > 1) {
			state2 = 5;
		}
		else if (PoppingManiaMIDlet.clientLogoEnabled) {
			state2 = 2;
		}
		else {
			state2 = 1;
		}
		// The highlighted row of the language list starts at the first entry.
		GameGlobals.highlightedRow = 0;
		// When a default language exists, the first language's strings are loaded now, before any
		// selection.
		if (PoppingManiaMIDlet.defaultLang != null) {
			int langIndex = PoppingManiaMIDlet.getLangId(0);
			GameScreen2.texts = SpriteLoader.openStrings(langIndex);
			screen.setLanguage(langIndex);
		}
	}

	public final void onIndex(int key) {
		switch(state2) {
		case 1: // logo screens
		case 2:
			break;
			
		case 5: // language selection screen
			// Keys 1 and 18 move the highlight through handleLeft, 6 and 24 through handleRight,
			// and 21 and 27 confirm the choice.
			switch(key) {
			case 1:
			case 18:
				menuModel.handleLeft(state2);
				break;
				
			case 21:
			case 27:
				
				// The highlighted row picks the language, and its strings replace
				// GameScreen2.texts before the logos start.
				int langIndex = PoppingManiaMIDlet.getLangId(GameGlobals.highlightedRow);
				GameScreen2.texts = SpriteLoader.openStrings(langIndex);
				screen.setLanguage(langIndex);
				
				if (PoppingManiaMIDlet.clientLogoEnabled) {
					GameScreen.state2 = 2;
				}
				else {
					GameScreen.state2 = 1;
				}
				
				this.onActive(false);
				this.onFocus(false);
				break;
				
			case 6:
			case 24:
				menuModel.handleRight(state2);
				break;
			}
			break;
		
		case 3: // press-key screen
			if (key == 21) {
				// Leaves the startup flow; the sound is stopped before sound 0 plays.
				Screen.setMode(1, true);
				GameGlobals.activeScreen = 1;
				state2 = 10;
				screen.stopSound();
				screen.playSound((byte)0);
			}
			break;
			
		case 4: // music on/off prompt
			switch(key) {
			case 27:
				// soundLabel 10 goes with music on and 11 with music off, and both then move to
				// the press-key screen.
				GameGlobals.soundLabel = 10;
				GameScreen2.musicOn = true;
				this.elapsed = 0;
				state2 = 3;
				this.onActive(false);
				this.onFocus(false);
				screen.playSound((byte)0);
				break;
				
			case 29:
				GameScreen2.musicOn = false;
				GameGlobals.soundLabel = 11;
				this.elapsed = 0;
				state2 = 3;
				this.onActive(false);
				this.onFocus(false);
				return;
			}
			break;
			
		}
	}

	/**
	 * Releasing (active false) drops image references so they can be reclaimed; the language menu
	 * model is kept only while state 5 is current, and leaving it resets highlightedRow to 0.
	 */
	public final void onActive(boolean active) {
		if (!active) {

			if (background != null) {
				background = null;
			}
			
			if (overlay != null) {
				overlay = null;
			}
			
			if (state2 != 5) {
				if (menuModel != null) {
					menuModel.release();
					menuModel = null;
				}
				GameGlobals.highlightedRow = 0;
			}
			else if (menuModel == null) {
				menuModel = new MenuModel(this.globals);
			}

			// Also clears the loading and logo images held as GameScreen2 statics.
			if (GameScreen2.loadingBg != null) {
				GameScreen2.loadingBg = null;
			}

			if (GameScreen2.loadingBar != null) {
				GameScreen2.loadingBar = null;
			}

			if (hintImage != null) {
				hintImage = null;
			}

			if (titleImage != null) {
				titleImage = null;
			}

			if (GameScreen2.logoImage != null) {
				GameScreen2.logoImage = null;
			}

		}
	}

	public final void onFocus(boolean focused) {
		// Audio is started on every call; a call with focused true does nothing else.
		GameGlobals.audio.start();
		if (!focused) {
			if (state2 == 5) {
				if (menuModel == null) {
					menuModel = new MenuModel(globals);
				}
				codes = PoppingManiaMIDlet.langCodes;
				int count = codes.length;
				// The menu is rebuilt from langCodes on each call, with one item per code.
				menuModel.setRange(7, 15);
				menuModel.setCount(count);
				menuModel.load(state2, codes, null, -1, -1, count, -1, -1, -1, -1);
				menuModel.setItems(state2, codes, count);
				return;
			}
			else if (state2 == 1) {

				if (background == null) {
					background = SpriteLoader.loadImage(1024);
				}
				
				SpriteLoader.clearCache();
				return;
			}
			else if (state2 == 2) {

				if (background == null) {
					background = SpriteLoader.loadImage(2048);
				}

				// State 2 also clears GameScreen2.logoImage, then falls through to clearCache
				// below. States 1 and 4 clear the cache and return early.
				GameScreen2.logoImage = null;
			}
			else if (state2 == 4) {

				if (background == null) {
					background = SpriteLoader.loadImage(4096);
				}
				
				SpriteLoader.clearCache();
				return;
			}
			else if (state2 != 3) {
				return;
			}
			else {

				if (background == null) {
					background = SpriteLoader.loadImage(3072);
				}

				if (overlay == null) {
					overlay = SpriteLoader.loadImage(1025);
				}

				if (titleImage == null) {
					titleImage = SpriteLoader.loadImage(23552);
				}
			}

			SpriteLoader.clearCache();
		}
	}

	public static int animFrame = 0;
	public static int animFrameLimit = 20;

	public final void render(Graphics graphics) {
		// An interrupted load is turned into a pause, and the flag is cleared so it is handled
		// only once.
		if (GameScreen2.loadInterrupted) {
			GameScreen2.loadInterrupted = false;
			GameScreen2.paused = true;
		}
		int textY;
		int textX;
		switch(state2) {
		case 1:
			
			GameGlobals.audio.tick();
			// A gap over one second adds nothing, so a stall or suspension cannot cut a logo
			// short. For example, deltas of 40, 5000 and 40 count as 80 ms.
			if (GameGlobals.audio.deltaMillis > 1000) {
				this.elapsed += 0;
			} else {
				this.elapsed += GameGlobals.audio.deltaMillis;
			}
			
			if (this.elapsed >= this.splashDuration) {
				this.elapsed = 0;
				// The plain logo leads to the music prompt; the client logo below leads to the
				// plain logo.
				state2 = 4;
				this.onActive(false);
				this.onFocus(false);
				return;
			}

			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			// Anchor 3 centres the image on the middle of the screen.
			graphics.drawImage(background, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
			break;
			
		case 2:

			GameGlobals.audio.tick();
			if (GameGlobals.audio.deltaMillis > 1000) {
				this.elapsed += 0;
			} else {
				this.elapsed += GameGlobals.audio.deltaMillis;
			}
			
			if (this.elapsed >= this.splashDuration) {
				this.elapsed = 0;
				state2 = 1;
				this.onActive(false);
				this.onFocus(false);
				return;
			}

			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			graphics.drawImage(background, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight >> 1, 3);
			break;
			
		case 5:
			/* language selection list */
			graphics.setColor(0xf8f48c);
			graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			menuModel.drawMenu(graphics, state2);
			break;

		case 3:
			/* press-key screen with blinking prompt */
			
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			graphics.drawImage(background, 0, 0, 20);
			
			// animFrame counts from 0 to 20, then wraps to 0.
			if (animFrame < animFrameLimit) {
				animFrame++;
			} else {
				animFrame = 0;
			}
			
			if (GameGlobals.mirrored) {
				
			}
			// Anchor 33 puts the title's bottom-centre point on the screen's bottom edge.
			graphics.drawImage(titleImage, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight, 33);
			
			// The prompt is skipped on every fifth frame, which makes it blink.
			if (frameCounter % 5 != 0) {
				screen.textDrawer.setFont(GameScreen2.buttonsB);
				// The shift applies to the whole difference, so (screenWidth - textWidth) >> 1
				// centres the text. Its y sits above the bottom by one line height plus twice the
				// title height.
				screen.textDrawer.drawText(graphics, this.screen.getString(57), GameGlobals.screenWidth - screen.textDrawer.measureText(this.screen.getString(57)) >> 1, GameGlobals.screenHeight - (screen.textDrawer.getHeight() + (titleImage.getHeight() << 1)), elapsed);
			}
			graphics.setClip(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);

			this.frameCounter++;
			if (this.frameCounter % 6 == 5) {
				return;
			}
			break;
			
		case 4:
			/* music on/off prompt */
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
			graphics.drawImage(background, GameGlobals.screenWidth >> 1, GameGlobals.screenHeight, 33);
			// The text is centred horizontally, offsetY above mid-screen, with soft-key labels 2
			// and 3.
			textY = (GameGlobals.screenHeight >> 1) - GameGlobals.offsetY;
			textX = GameGlobals.screenWidth >> 1;

			screen.textDrawer.setFont(GameScreen2.buttonsA);
			screen.textDrawer.drawText(graphics, GameScreen2.texts.getString(9), textX, textY, 17);
			this.globals.drawSoftKeys(2, 3, graphics);
			break;
		}
	}
}
