/*
 * Runs a two-glass liquid puzzle and the screens reached from it (a pause menu, a volume screen,
 * two confirm screens and a scrolling help page), chosen by the static screenState. enter loads
 * the images and calls resetGame, which sets each glass's capacity, the target and, in solution
 * mode, a scripted list of moves. update reads input as bits in GameView.previousKeys, after first
 * turning touches into those same bits, and starts moves. updateFillAnimation then changes
 * fillHeights by up to 2 pixels per frame until the move ends and checks for a finish. render
 * draws from the same fields and, on the help page, also applies touch drags to the scroll thumb;
 * exit drops the images, so enter must run again first.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Uses deltaMs, bufferGraphics and font from GameState; all drawing goes to bufferGraphics.
 */
public final class GameScreen extends GameState {

	/**
	 * Sub-screen selector, shared as a static: 0 play, 1 pause menu, 2 a screen whose confirm
	 * calls resetGame, 3 volume, 4 a screen whose confirm stops the sound and requests state 1
	 * from screenManager, 5 help text. Both update and render switch on it; any other value only
	 * draws the tiled pattern.
	 */
	public static int screenState = 0;

	/**
	 * Every image field is loaded in enter and set to null in exit; update and render dereference
	 * them, so they may only run between those two calls.
	 */
	private Image backgroundImage = null;

	private Image patternImage = null;
	private Image rightArrowImage = null;
	private Image backImage = null;
	private Image pauseImage = null;

	private Image optionSelectionImage = null;
	private Image fillImage = null;
	private Image targetImage = null;
	private Image topRightTargetImage = null;
	private Image fillCountImage = null;

	private Image transparentBgImage = null;
	private Image jarLimitLeftImage = null;
	private Image jarLimitRightImage = null;
	private Image fillTypeImage = null;
	private Image glowImage = null;
	private Image glassImage = null;
	private Image glassShadowImage = null;
	private Image menuOptionsImage = null;
	private Image glowEffectImage = null;
	private Image help1Image = null;
	private Image menu1Image = null;
	private Image puzzleEndImage = null;
	private Image goodLuckImage = null;
	private Image helpMenu2Image = null;
	private Image helpStrip1Image = null;
	private Image helpStrip2Image = null;
	/**
	 * Text ids of the pause menu rows. resetGame picks four or three entries by solutionMode, and
	 * the switch in handleMenuInput follows the four-entry order.
	 */
	private int menuTextIds[] = null;

	/**
	 * Slide-in offset of the selected menu label: grows by 2 per update up to 26 and is zeroed
	 * whenever the selection changes or is activated.
	 */
	private int highlightOffsetX = 0;
	/**
	 * Width of the highlight bar drawn so far, grown by 20 per update. The bar is anchored at its
	 * right edge, so it widens leftwards.
	 */
	private int revealWidth = 0;
	/**
	 * Ranges over 0..optionCount-1 in the menu, but activating an entry in solution mode shifts it
	 * up by one until the volume or quit screen shifts it back.
	 */
	private int selectedIndex = 0;
	private int optionCount = 0;

	/**
	 * Counts only moves that change a glass: filling a full glass, a pour that cannot move liquid
	 * and emptying an empty glass are not counted.
	 */
	private int moveCount = 0;

	/**
	 * Height of the current message at width 0, recomputed in each play render; divided by
	 * fontHeight it chooses the one- or two-line message box.
	 */
	private int messageHeight = 0;
	/**
	 * targetUnits and both capacities are in units, not pixels; resetGame multiplies by unitHeight
	 * wherever pixels are needed.
	 */
	private int targetUnits = 0;
	private int leftCapacity = 0;
	private int rightCapacity = 0;
	/**
	 * Source x inside glassImage of the frame drawn for each glass.
	 */
	private int glassRegionX[] = new int[2];
	/**
	 * Current liquid height of each glass in pixels, changed in steps of 2, the last step cut short
	 * at a full or empty glass. The displayed count is this divided by unitHeight.
	 */
	private int fillHeights[] = new int[2];
	/**
	 * unitHeight is the pixel height of one unit of liquid and glassInset the gap between the
	 * glass bottom and the liquid; both are derived from the glass image height in resetGame.
	 */
	private int unitHeight = 0;
	private int glassInset = 0;
	/**
	 * Pixel capacity of each glass, units times unitHeight. It is null until resetGame
	 * runs.
	 */
	private int maxFill[] = null;
	/**
	 * Left screen x of each glass. It is set in enter and used both for drawing and for touch hit
	 * tests on the glasses.
	 */
	private int columnX[] = new int[2];
	/**
	 * activeColumn is the glass a move acts on, or the source of a pour, and secondaryColumn is
	 * the pour target. resetGame sets both to -1, and each path that sets pendingMove gives them
	 * real indexes in the same frame.
	 */
	private int activeColumn = 0;
	private int secondaryColumn = 0;
	/**
	 * True from choosing a glass, or starting a scripted step, until the move's animation ends or
	 * the choice is cancelled. It holds off the idle message and is required by the fill, pour and
	 * empty bits.
	 */
	private boolean pendingMove = false;
	/**
	 * 0 when nothing is animating, 4 filling activeColumn, 5 pouring activeColumn into
	 * secondaryColumn, 6 emptying activeColumn. Glass selection and move bits are read only while
	 * it is 0.
	 */
	private int animState = 0;
	/**
	 * Scripted answer stored as pairs of values and read two at a time by advanceSequence; it is
	 * null outside solution mode.
	 */
	private int sequence[] = null;
	/**
	 * Index of the pair that the next scripted step reads.
	 */
	private int sequenceIndex = 0;

	/**
	 * Scripted steps taken so far; compared with sequence.length / 2 so that stepping stops after
	 * the last pair.
	 */
	private int sequenceUsed = 0;
	/**
	 * Text id shown by the play render. 10 marks a pending choice of fill, pour or empty, and 42
	 * and 53 bring up the finish screens outside and inside solution mode.
	 */
	private int messageId = 0;
	/**
	 * Accumulates deltaMs and wraps to 0 once it passes 200 ms.
	 */
	private int blinkTimer = 0;
	/**
	 * Milliseconds since it was last zeroed, which happens alongside messages 41, 44, 39 and 45.
	 * Past 2000 ms with no pending move, message 48 replaces any message except 47 and 27.
	 */
	private int idleTimer = 0;

	private boolean textEndShown = false;
	/**
	 * Pixel height of the help text as measured in the last help render; update uses it, minus
	 * half the screen height, to size one scroll step.
	 */
	private float scrollRange = 0;
	/**
	 * Number of help text lines scrolled past; render passes it to drawWrappedText as the first
	 * line to draw.
	 */
	private int scrollSteps = 0;
	/**
	 * Signed vertical drag distance in pixels since the previous render frame.
	 */
	private int scrollDelta = 0;

	/**
	 * Set by resetGame and by each menu activation, so the next touch selection restarts the
	 * highlight animation; that touch clears it.
	 */
	private boolean selectionReset = false;

	/**
	 * Loads sound 2 once per instance; later code starts it with play(), and the quit and finish
	 * paths stop and close it.
	 */
	public GameScreen() {
		AppConfig.soundPlayer.load(2);
	}

	/**
	 * Loads every image, then derives the glass positions, then calls resetGame, which reads the
	 * glass image height, so this order must be kept. An exception while loading is caught and
	 * ignored, and resetGame still runs.
	 */
	public final void enter() {
		try {
			backgroundImage = Image.createImage("/backGroundImg2.png");
			patternImage = Image.createImage("/Pattern.png");
			optionSelectionImage = Image.createImage("/7s_Option_Selection_img.png");
			rightArrowImage = Image.createImage("/7s_right.png");
			backImage = Image.createImage("/7s_back_img.png");
			pauseImage = Image.createImage("/pause.png");

			// glassImage is a horizontal strip of four glass frames: every use takes a quarter of
			// its width, and glassRegionX picks the frame for each glass.
			glassImage = Image.createImage("/4-Glass.png");
			glassShadowImage = Image.createImage("/Glass-shadow.png");
			fillImage = Image.createImage("/Fill.png");
			targetImage = Image.createImage("/Target.png");
			topRightTargetImage = Image.createImage("/Target.png");
			fillCountImage = Image.createImage("/fillCount.png");

			transparentBgImage = Image.createImage("/transbg.png");
			jarLimitLeftImage = Image.createImage("/jarlimitleft.png");
			jarLimitRightImage = Image.createImage("/jarlimitright.png");
			fillTypeImage = Image.createImage("/filltype.png");
			glowImage = Image.createImage("/glowImg.png");
			glowEffectImage = Image.createImage("/glow.png");

			menuOptionsImage = Image.createImage("/menuOptions.png");

			help1Image = Image.createImage("/help1.png");
			menu1Image = Image.createImage("/menu1.png");
			puzzleEndImage = Image.createImage("/puzzleendImg.png");
			goodLuckImage = Image.createImage("/goodluckImg.png");
			helpMenu2Image = Image.createImage("/helpm2.png");
			helpStrip1Image = Image.createImage("/helpStrip1.png");
			helpStrip2Image = Image.createImage("/helpStrip2.png");

			// Places the glasses symmetrically around the centre with a quarter-screen gap. E.g.
			// width 240 and a 240-px strip (60-px frame): left x = 120 - 60 - 30 = 30, spanning
			// 30..90; right x = 150, spanning 150..210.
			columnX = new int[] { (AppConfig.screenWidth >> 1) - (glassImage.getWidth() >> 2) - (AppConfig.screenWidth >> 3), (AppConfig.screenWidth >> 1) + (AppConfig.screenWidth >> 3) };
		} catch (Exception exception) {
		}
		resetGame();
	}

	/**
	 * Handles pause menu input once per update in state 1. Touches pick a row, bits 1 and 2 move
	 * the selection with wrap-around, and bit 16 or 64 acts on it by changing screenState. Outside
	 * keypad mode a touch also adds bit 16, so a single tap both selects and activates.
	 */
	private void handleMenuInput() {
		int index = 0;
		if (!AppConfig.solutionMode) {
			for (index = 0; index < 4; index++) {
				// Row hit test whose geometry must match render state 1: row i spans selH pixels
				// down from h/2 - 2(selH+fontH) + selH/2 + i(selH+fontH) - (selH-fontH)/2. E.g. h
				// 320, selH 30, fontH 16: row 0 is y 76..106 and row 1 is y 122..152.
				if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (optionSelectionImage.getWidth() >> 1) && GameView.touchX <= (AppConfig.screenWidth >> 1) + (optionSelectionImage.getWidth() >> 1)) {
					if (GameView.touchY >= ((AppConfig.screenHeight >> 1) - 2 * (optionSelectionImage.getHeight() + AppConfig.fontHeight)) + (optionSelectionImage.getHeight() >> 1) + index * (optionSelectionImage.getHeight() + AppConfig.fontHeight) - ((optionSelectionImage.getHeight() - AppConfig.fontHeight) >> 1)) {
						if (GameView.touchY <= ((AppConfig.screenHeight >> 1) - 2 * (optionSelectionImage.getHeight() + AppConfig.fontHeight)) + (optionSelectionImage.getHeight() >> 1) + index * (optionSelectionImage.getHeight() + AppConfig.fontHeight) - ((optionSelectionImage.getHeight() - AppConfig.fontHeight) >> 1) + optionSelectionImage.getHeight()) {
							selectedIndex = index;
							if (selectionReset) {
								highlightOffsetX = 0;
								revealWidth = 0;
								selectionReset = false;
							}
							// Bit 16 lets the activation branch below act on the touched row in
							// this same call, and the touch is reset to -1 so it is used only
							// once. In keypad mode a touch only moves the selection.
							if (!AppConfig.keypadMode) {
								GameView.previousKeys |= 16;
								GameView.touchX = -1;
								GameView.touchY = -1;
							}
						}
					}
				}
			}
		} else if (AppConfig.solutionMode) {
			// The solution menu's three rows start one row plus half a font height above the
			// centre. E.g. h 320, selH 30, fontH 16: row 0 top = 160 - 46 - 8 - 7 = 99.
			for (index = 0; index < 3; index++) {
				if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (optionSelectionImage.getWidth() >> 1) && GameView.touchX <= (AppConfig.screenWidth >> 1) + (optionSelectionImage.getWidth() >> 1)) {
					if (GameView.touchY >= ((AppConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + AppConfig.fontHeight) - (AppConfig.fontHeight >> 1)) + index * (optionSelectionImage.getHeight() + AppConfig.fontHeight) - ((optionSelectionImage.getHeight() - AppConfig.fontHeight) >> 1)) {
						if (GameView.touchY <= ((AppConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + AppConfig.fontHeight) - (AppConfig.fontHeight >> 1)) + index * (optionSelectionImage.getHeight() + AppConfig.fontHeight) - ((optionSelectionImage.getHeight() - AppConfig.fontHeight) >> 1) + optionSelectionImage.getHeight()) {
							selectedIndex = index;
							if (selectionReset) {
								highlightOffsetX = 0;
								revealWidth = 0;
								selectionReset = false;
							}
							if (!AppConfig.keypadMode) {
								GameView.previousKeys |= 16;
								GameView.touchX = -1;
								GameView.touchY = -1;
							}
						}
					}
				}
			}
		}

		// Bits 1 and 2 step the selection back and forward with wrap: with optionCount 4, going
		// back from 0 gives 3 and going forward from 3 gives 0. Each change restarts the highlight
		// animation.
		if ((GameView.previousKeys & 1) != 0) {
			highlightOffsetX = 0;
			revealWidth = 0;
			if (selectedIndex == 0) {
				selectedIndex = optionCount - 1;
			} else {
				selectedIndex--;
			}
		} else if ((GameView.previousKeys & 2) != 0) {
			highlightOffsetX = 0;
			revealWidth = 0;
			if (selectedIndex == optionCount - 1) {
				selectedIndex = 0;
			} else {
				selectedIndex++;
			}
		} else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0) {
			// Activation: the highlight restarts, and selectionReset lets the next touch selection
			// restart it too.
			highlightOffsetX = 0;
			revealWidth = 0;
			selectionReset = true;

			// The solution menu has no row for text 38, so its indexes 1 and 2 are moved to 2 and
			// 3 to reach the same cases as the four-row menu. E.g. solution row 1 (text 5) becomes
			// case 2, the volume screen.
			if (AppConfig.solutionMode) {
				if (selectedIndex > 0) {
					selectedIndex += 1;
				}
			}

			// Case 0 resumes play and restarts sound; case 1 opens state 2; case 2 opens the
			// volume screen with sound flagged on; case 3 opens state 4.
			switch (selectedIndex) {
			case 0:
				GameFlags.soundOn = true;
				
				AppConfig.soundPlayer.play();
				screenState = 0;
				break;
			case 1:
				screenState = 2;
				break;
			case 2:
				GameFlags.soundOn = true;
				screenState = 3;
				break;
			case 3:
				screenState = 4;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Advances the running move by one step per call from the play state of update. When the move
	 * can go no further, it sets the finish or prompt message, returns animState to 0 and clears
	 * pendingMove, which lets new input in. E.g. unitHeight 22, pouring 3 units (66 px) into an
	 * empty 3-unit glass: 33 calls move 2 px each, and the 34th ends the move.
	 */
	private void updateFillAnimation() {
		switch (animState) {
		case 4:
			// Fill stops when height reaches capacity. The last 2-pixel step is cut to end on
			// maxFill when capacity is odd.
			if (fillHeights[activeColumn] < maxFill[activeColumn]) {
				fillHeights[activeColumn] = Math.min(fillHeights[activeColumn] + 2, maxFill[activeColumn]);
			} else {
				if (AppConfig.solutionMode) {
					// Win condition: the left glass holds exactly targetUnits and the right
					// glass is empty. In solution mode, any other finish shows message 27 to
					// prompt the next step.
					if (fillHeights[0] == targetUnits * unitHeight && fillHeights[1] <= 0) {
						messageId = 53;
					} else {
						messageId = 27;
					}
				} else if (!AppConfig.solutionMode) {
					if (fillHeights[0] == targetUnits * unitHeight && fillHeights[1] <= 0) {
						messageId = 42;
					}
				}
				animState = 0;
				pendingMove = false;
			}
			break;
		case 5:
			// Pours while the target has room and the source has liquid; each step is capped by
			// both, so the total amount of liquid is kept.
			if (fillHeights[secondaryColumn] < maxFill[secondaryColumn] && fillHeights[activeColumn] > 0) {
				// E.g. source 1 px with room 40 gives a step of 1; source 30 with room 1 gives 1;
				// otherwise the step is 2.
				int step = Math.min(2, Math.min(fillHeights[activeColumn], maxFill[secondaryColumn] - fillHeights[secondaryColumn]));
				fillHeights[activeColumn] -= step;
				fillHeights[secondaryColumn] += step;
			} else {
				if (AppConfig.solutionMode) {
					if (fillHeights[0] == targetUnits * unitHeight && fillHeights[1] <= 0) {
						messageId = 53;
					} else {
						messageId = 27;
					}
				} else if (!AppConfig.solutionMode) {
					if (fillHeights[0] == targetUnits * unitHeight && fillHeights[1] <= 0) {
						messageId = 42;
					}
				}
				animState = 0;
				pendingMove = false;
			}
			break;
		case 6:
			// Empties in 2-px steps, clamped so that it lands exactly on 0.
			if (fillHeights[activeColumn] > 0) {
				fillHeights[activeColumn] = Math.max(fillHeights[activeColumn] - 2, 0);
			} else {
				if (AppConfig.solutionMode) {
					if (fillHeights[0] == targetUnits * unitHeight && fillHeights[1] <= 0) {
						messageId = 53;
					} else {
						messageId = 27;
					}
				} else if (!AppConfig.solutionMode) {
					if (fillHeights[0] == targetUnits * unitHeight && fillHeights[1] <= 0) {
						messageId = 42;
					}
				}
				animState = 0;
				pendingMove = false;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the pair at sequenceIndex into a move. The value 3 names neither glass: in a pair, 3
	 * selects fill or empty; any other pair is a pour from glass first-1 into glass second-1. The
	 * caller sets pendingMove and increments sequenceIndex after this call.
	 */
	private void advanceSequence() {
		int index = sequenceIndex * 2;
		// For levels 0 and 2, a 3 first fills glass 0 and a 3 second empties glass 1. Level 0
		// pairs (3,1)(1,2)(2,3)(1,2)(3,1)(1,2)(2,3) with capacities 5 and 3 go 5/0, 2/3, 2/0, 0/2,
		// 5/2, 4/3, 4/0, which ends on the target 4.
		if (AppConfig.level == 0 || AppConfig.level == 2) {
			if (sequence[index] - 1 == 2) {
				activeColumn = 0;
				animState = 4;
			} else if (sequence[index + 1] - 1 == 2) {
				activeColumn = 1;
				animState = 6;
			} else {
				activeColumn = sequence[index] - 1;
				secondaryColumn = sequence[index + 1] - 1;
				animState = 5;
			}
		} else if (AppConfig.level == 1) {
			// For level 1, a 3 first fills glass 1 and a 3 second empties glass 0. Pairs
			// (3,2)(2,1)(3,2)(2,1)(1,3)(2,1)(3,2)(2,1) with capacities 7 and 4 go 0/4, 4/0, 4/4,
			// 7/1, 0/1, 1/0, 1/4, 5/0, which ends on the target 5.
			if (sequence[index] == 3) {
				activeColumn = 1;
				animState = 4;
			} else if (sequence[index + 1] == 3) {
				activeColumn = 0;
				animState = 6;
			} else {
				activeColumn = sequence[index] - 1;
				secondaryColumn = sequence[index + 1] - 1;
				animState = 5;
			}
		}
	}

	/**
	 * Runs once per frame. It first advances the menu highlight animations and then handles the
	 * current screenState. Touches are turned into the same GameView.previousKeys bits as keys
	 * before those bits are tested, so touch input and key input share one path.
	 */
	public final void update() {
		if (highlightOffsetX < 26) {
			highlightOffsetX += 2;
		}
		// Stops at the largest multiple of 20 not above the bar width (e.g. width 150 stops at
		// 140), which keeps the source region passed to drawRegion in render inside the image.
		if (revealWidth < optionSelectionImage.getWidth() - optionSelectionImage.getWidth() % 20) {
			revealWidth += 20;
		}

		switch (screenState) {
		case 0:
			blinkTimer += deltaMs;
			if (blinkTimer > 200) {
				blinkTimer = 0;
			}
			idleTimer += deltaMs;

			// On a finish message only bit 64 is read: it stops and closes the sound and asks
			// screenManager for state 1. All move handling below is skipped.
			if (messageId == 42 || messageId == 53) {
				if ((GameView.previousKeys & 64) != 0) {
					AppConfig.soundPlayer.stop();
					AppConfig.soundPlayer.close();
					AppConfig.screenManager.requestState(1);
				}
			} else {
				// Idle hint: after 2000 ms with no pending move, message 48 replaces the current
				// message, except 47 and 27.
				if (messageId != 47 && messageId != 27 && !pendingMove) {
					if (idleTimer > 2000) {
						messageId = 48;
					}
				}

				// Opens help with no lines scrolled and the thumb at the top of its track, h/2 -
				// h/4 = h/4.
				if ((GameView.previousKeys & 32) != 0) {
					scrollSteps = 0;
					MenuScreen.scrollPosition = (AppConfig.screenHeight >> 1) - (AppConfig.screenHeight >> 2);
					screenState = 5;
				} else if ((GameView.previousKeys & 64) != 0) {
					// Pauses: sound is flagged off and stopped, and the menu opens on its first
					// entry with the highlight restarting.
					highlightOffsetX = 0;
					revealWidth = 0;
					GameFlags.soundOn = false;
					
					AppConfig.soundPlayer.stop();
					
					selectedIndex = 0;
					screenState = 1;
				}

				// A tap inside a glass column, between the glass's full height above the bottom
				// and the pause image height above the bottom, becomes bit 1024 for the left glass
				// or bit 1 for the right. The selection branches below read those bits, and the
				// touch is reset so it counts once.
				for (int i = 0; i < 2; i++) {
					if (!AppConfig.solutionMode) {
						if (GameView.touchX >= columnX[i] && GameView.touchX <= columnX[i] + (glassImage.getWidth() >> 2)) {
							if (GameView.touchY >= AppConfig.screenHeight - (maxFill[i] + glassInset) - pauseImage.getHeight()) {
								if (GameView.touchY <= AppConfig.screenHeight - pauseImage.getHeight()) {
									if (i == 0) {
										GameView.previousKeys |= 1024;
									} else if (i == 1) {
										GameView.previousKeys |= 1;
									}
									GameView.touchX = -1;
									GameView.touchY = -1;
								}
							}
						}
					}
				}

				// While message 10 shows the choice image, three 61-px buttons starting 8 px
				// inside its left edge become bits 4, 16 and 8. E.g. width 240 and an image 200
				// wide: x 28..88, 89..149 and 150..210. The touch is not cleared here; the glow
				// pass in render clears it.
				for (int i = 0; i < 3; i++) {
					if (messageId == 10 && !AppConfig.solutionMode) {
						if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + 8 + i * (61)) {
							if (GameView.touchX < (AppConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + 8 + i * (61) + 61) {
								if (GameView.touchY >= (AppConfig.screenHeight >> 2) - fillTypeImage.getHeight() - 5) {
									if (GameView.touchY <= (AppConfig.screenHeight >> 2) + 5) {
										if (i == 0) {
											GameView.previousKeys |= 4;
										} else if (i == 1) {
											GameView.previousKeys |= 16;
										} else if (i == 2) {
											GameView.previousKeys |= 8;
										}
									}
								}
							}
						}
					}
				}

				// In solution mode, a tap anywhere except the bottom 45 pixels becomes bit 16,
				// which advances the script.
				if (AppConfig.solutionMode && GameView.touchX >= 0 && GameView.touchX <= AppConfig.screenWidth && GameView.touchY >= 0 && GameView.touchY < AppConfig.screenHeight - 45) {
					GameView.previousKeys |= 16;
					GameView.touchX = -1;
					GameView.touchY = -1;
				}

				// Tapping a glass with no move pending makes it the source and shows the choice
				// (message 10). Tapping either glass while a move is pending cancels it with
				// message 41.
				if ((GameView.previousKeys & 1024) != 0 && !AppConfig.solutionMode && animState == 0) {
					activeColumn = 0;
					secondaryColumn = 1;
					if (pendingMove) {
						idleTimer = 0;
						pendingMove = false;
						messageId = 41;
					} else {
						pendingMove = true;
						messageId = 10;
					}
				} else if ((GameView.previousKeys & 1) != 0 && !AppConfig.solutionMode && animState == 0) {
					activeColumn = 1;
					secondaryColumn = 0;
					if (pendingMove) {
						idleTimer = 0;
						pendingMove = false;
						messageId = 41;
					} else {
						pendingMove = true;
						messageId = 10;
					}
				} else if ((GameView.previousKeys & 4) != 0 && pendingMove && animState == 0) {
					// Fill. animState is set even when the glass is full; the animation then ends
					// on its next call, which replaces message 44 only if the finish check
					// matches.
					animState = 4;
					messageId = 10;
					if (fillHeights[activeColumn] < maxFill[activeColumn]) {
						moveCount++;
					} else {
						idleTimer = 0;
						messageId = 44;
					}
				} else if ((GameView.previousKeys & 16) != 0 && animState == 0) {
					// Outside solution mode bit 16 means pour; inside it, it takes one scripted
					// step. A refused pour shows 39 when the source is empty and 44 when the
					// target is full.
					if (pendingMove && !AppConfig.solutionMode) {
						animState = 5;
						messageId = 10;
						if (fillHeights[secondaryColumn] < maxFill[secondaryColumn] && fillHeights[activeColumn] > 0) {
							moveCount++;
						} else if (fillHeights[activeColumn] <= 0) {
							idleTimer = 0;
							messageId = 39;
						} else {
							idleTimer = 0;
							messageId = 44;
						}
					} else if (AppConfig.solutionMode && sequenceUsed < sequence.length / 2) {
						// Steps run only while scripted pairs remain: level 0's 14 values allow 7
						// steps. advanceSequence reads sequenceIndex, so it must run before the
						// increment.
						pendingMove = true;
						messageId = 10;
						sequenceUsed++;
						advanceSequence();
						sequenceIndex += 1;
					}
				} else if ((GameView.previousKeys & 8) != 0 && pendingMove && animState == 0) {
					// Empty; message 45 when the glass is already empty.
					animState = 6;
					messageId = 10;
					if (fillHeights[activeColumn] > 0) {
						moveCount++;
					} else {
						idleTimer = 0;
						messageId = 45;
					}
				}

				// Any other input outside solution mode, compared by exact equality, so combined
				// bits count as other input. With a move pending, anything but exactly 4, 16 or 8
				// cancels it; with none pending, it brings back message 48.
				if (!AppConfig.solutionMode && GameView.previousKeys != 0 && GameView.previousKeys != 1024 && GameView.previousKeys != 1 && GameView.previousKeys != 64 && GameView.previousKeys != 32) {
					if (pendingMove) {
						if (GameView.previousKeys != 0 && GameView.previousKeys != 4 && GameView.previousKeys != 16 && GameView.previousKeys != 8) {
							idleTimer = 0;
							messageId = 41;
							pendingMove = false;
						}
					} else {
						if (GameView.previousKeys != 0) {
							messageId = 48;
						}
					}
				}
			}
			// Runs in every play frame, finish screens included, after the input above may have
			// started a move.
			updateFillAnimation();
			break;
		case 1:
			handleMenuInput();
			break;
		case 2:
			// The confirm bits call resetGame and return to play; bit 32 goes back to the menu.
			if ((GameView.previousKeys & 32) != 0) {
				highlightOffsetX = 0;
				revealWidth = 0;
				screenState = 1;
			} else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0) {
				resetGame();
				screenState = 0;
			}
			break;
		case 3:
			// Back from the volume screen also flags sound off, stops it, and undoes the
			// solution-mode index shift so that the menu highlights the volume row again.
			if ((GameView.previousKeys & 32) != 0) {
				highlightOffsetX = 0;
				revealWidth = 0;
				GameFlags.soundOn = false;
				AppConfig.soundPlayer.stop();
				if (AppConfig.solutionMode) {
					if (selectedIndex > 0) {
						selectedIndex -= 1;
					}
				}
				screenState = 1;
			} else if ((GameView.previousKeys & 4) != 0) {
				// Volume moves in steps of 25. At 0 or below, sound is flagged off and stopped;
				// otherwise play() is called. Raising stops adding at 100 but still calls play().
				if (GameFlags.volume > 0) {
					GameFlags.volume -= 25;
				}
				if (GameFlags.volume <= 0) {
					GameFlags.soundOn = false;
					AppConfig.soundPlayer.stop();
				} else {
					AppConfig.soundPlayer.play();
				}
			} else if ((GameView.previousKeys & 8) != 0) {
				if (GameFlags.volume < 100) {
					GameFlags.volume += 25;
				}
				AppConfig.soundPlayer.play();
			}
			break;
		case 4:
			// Confirm stops and closes the sound and requests state 1. Back undoes the
			// solution-mode index shift like the volume screen does.
			if ((GameView.previousKeys & 32) != 0) {
				highlightOffsetX = 0;
				revealWidth = 0;
				if (AppConfig.solutionMode) {
					if (selectedIndex > 0) {
						selectedIndex -= 1;
					}
				}
				screenState = 1;
			} else if ((GameView.previousKeys & 16) != 0 || (GameView.previousKeys & 64) != 0) {
				highlightOffsetX = 0;
				revealWidth = 0;
				AppConfig.soundPlayer.stop();
				AppConfig.soundPlayer.close();
				AppConfig.screenManager.requestState(1);
			}
			break;
		case 5:
			// Key scrolling moves the thumb by trackLength*fontH/(scrollRange - h/2) per line,
			// where trackLength = h/2 - (thumbH - 9). E.g. h 320, thumbH 20, fontH 16, scrollRange
			// 400: 149*16/240 ≈ 9.93 px per line.
			if ((GameView.previousKeys & 32) != 0) {
				screenState = 0;
			} else if ((GameView.previousKeys & 1) != 0) {
				// textEndShown is the value drawWrappedText returned in the last render. It is
				// cleared once there are lines to scroll back.
				if (textEndShown) {
					if (scrollSteps > 0) {
						textEndShown = false;
					}
				}
				if (!textEndShown) {
					if (scrollSteps > 0) {
						scrollSteps--;
						MenuScreen.scrollPosition -= ((AppConfig.screenHeight >> 1) - helpMenu2Image.getHeight() + 7 
								+ 2) * AppConfig.fontHeight / (scrollRange - (AppConfig.screenHeight >> 1));
					}
				}
			} else if ((GameView.previousKeys & 2) != 0) {
				if (!textEndShown) {
					scrollSteps++;
					MenuScreen.scrollPosition += ((AppConfig.screenHeight >> 1) - helpMenu2Image.getHeight() + 7 
							+ 2) * AppConfig.fontHeight / (scrollRange - (AppConfig.screenHeight >> 1));
				}
			}
			break;
		}
	}

	/**
	 * Draws the current sub-screen into bufferGraphics, always over the tiled pattern first. It
	 * reads the state left by update; it also consumes choice-button touches in play and applies
	 * drags to the thumb on the help screen.
	 */
	public final void render() {
		// Uses <= so the last partial tile is drawn: width 240 with 64-px tiles gives 4 tiles,
		// covering 256 px.
		for (int j = 0; j <= AppConfig.screenHeight / patternImage.getHeight(); j++) {
			for (int k = 0; k <= AppConfig.screenWidth / patternImage.getWidth(); k++) {
				bufferGraphics.drawImage(patternImage, k * patternImage.getWidth(),
						j * patternImage.getHeight(), 0);
			}
		}
		switch (screenState) {
		case 0:
			// Play screen: background anchored at the bottom centre, then the target box at the
			// top left showing string 50 and targetUnits.
			bufferGraphics.drawImage(backgroundImage, (AppConfig.screenWidth >> 1)
					- (backgroundImage.getWidth() >> 1), AppConfig.screenHeight
					- backgroundImage.getHeight(), 0);
			bufferGraphics.drawImage(targetImage, 1, 0, 0);
			font.drawString(50, (targetImage.getWidth() >> 1)
					- (font.getStringWidth(50) >> 1) - (AppConfig.fontHeight >> 1),
					(targetImage.getHeight() >> 1) - (AppConfig.fontHeight >> 1));
			font.drawNumber(targetUnits, (targetImage.getWidth() >> 1) + (font.getStringWidth(50) >> 1)
					+ 3 * (AppConfig.fontHeight >> 2), (targetImage.getHeight() >> 1) - (AppConfig.fontHeight >> 1));
			messageHeight = font.getTextHeight(messageId, 0);
			// Each glass stands on the base line h - 5*help1H/4, which leaves room for the bottom
			// image row.
			for (int i = 0; i < 2; i++) {
				// The fill is drawn before the glass frame so that the frame overlays it. Its
				// height is fillHeights[i] and its bottom sits glassInset above the glass bottom.
				bufferGraphics.drawRegion(fillImage, 0, 0, (glassImage.getWidth() >> 2) - 2,
						fillHeights[i], Sprite.TRANS_NONE, columnX[i] + 1, AppConfig.screenHeight - (5
						* (help1Image.getHeight() >> 2)) - glassInset - fillHeights[i], 0);
				bufferGraphics.drawRegion(glassImage, glassRegionX[i], 0, glassImage.getWidth() >> 2,
						glassImage.getHeight(), Sprite.TRANS_NONE, columnX[i], AppConfig.screenHeight - glassImage.getHeight() - (5 * (help1Image.getHeight() >> 2)),
						0);
				bufferGraphics.drawImage(glassShadowImage, columnX[i], AppConfig.screenHeight - (5 * (help1Image.getHeight() >> 2)) - 2,
						0);
				bufferGraphics.drawImage(fillCountImage, columnX[i] - fillCountImage.getWidth() - 4,
						AppConfig.screenHeight - fillCountImage.getHeight() - (5 * (help1Image.getHeight() >> 2)),
						0);
				// Integer division shows whole units only; mid-animation, 45 px with unitHeight 22
				// displays 2.
				font.drawNumber(fillHeights[i] / unitHeight, columnX[i]
						- (fillCountImage.getWidth() >> 1) + 2, AppConfig.screenHeight - (fillCountImage.getHeight() >> 1)
						- (AppConfig.fontHeight >> 1) - (5 * (help1Image.getHeight() >> 2)));
			}

			// Limit markers sit maxFill + glassInset above the base, level with the top of a full
			// glass, and carry each glass's capacity in units.
			bufferGraphics.drawImage(jarLimitLeftImage, columnX[0] - jarLimitLeftImage.getWidth(), AppConfig.screenHeight - (5 * (help1Image.getHeight() >> 2))
					- (maxFill[0] + glassInset) - jarLimitLeftImage.getHeight() + (AppConfig.fontHeight >> 1), 0);
			bufferGraphics.drawImage(jarLimitRightImage, columnX[1] + (glassImage.getWidth() >> 2), AppConfig.screenHeight - (5 * (help1Image.getHeight() >> 2))
					- (maxFill[1] + glassInset) - jarLimitLeftImage.getHeight() + (AppConfig.fontHeight >> 1), 0);
			font.drawNumber(leftCapacity, columnX[0] - (jarLimitLeftImage.getWidth() >> 1)
					+ (AppConfig.fontHeight / 5), (AppConfig.screenHeight - (5 * (help1Image.getHeight() >> 2)))
					- (maxFill[0] + glassInset) - jarLimitLeftImage.getHeight() + (AppConfig.fontHeight >> 1)
					+ (jarLimitLeftImage.getHeight() >> 3));
			font.drawNumber(rightCapacity, columnX[1] + (glassImage.getWidth() >> 2)
					+ (jarLimitRightImage.getWidth() >> 1) + (AppConfig.fontHeight / 2), (AppConfig.screenHeight - (5 * (help1Image.getHeight() >> 2)))
					- (maxFill[1] + glassInset) - jarLimitLeftImage.getHeight() + (AppConfig.fontHeight >> 1)
					+ (jarLimitLeftImage.getHeight() >> 3));
			// Outside solution mode: the choice image while message 10 shows, then the move
			// counter box at the top right with string 51 and moveCount.
			if (!AppConfig.solutionMode) {
				if (messageId == 10) {
					bufferGraphics.drawImage(fillTypeImage, (AppConfig.screenWidth >> 1)
							- (fillTypeImage.getWidth() >> 1),
							(AppConfig.screenHeight >> 2) - fillTypeImage.getHeight(), 0);
				}
				bufferGraphics.drawImage(topRightTargetImage, AppConfig.screenWidth - topRightTargetImage.getWidth() - 1, 0,
						0);
				font.drawString(51, AppConfig.screenWidth - topRightTargetImage.getWidth() - 1
						+ (topRightTargetImage.getWidth() >> 1) - (font.getStringWidth(51) >> 1)
						- (AppConfig.fontHeight >> 1) - (AppConfig.fontHeight >> 2), (topRightTargetImage.getHeight() >> 1) - (AppConfig.fontHeight >> 1));
				font.drawNumber(moveCount, AppConfig.screenWidth - topRightTargetImage.getWidth() - 1
						+ (topRightTargetImage.getWidth() >> 1) + (font.getStringWidth(51) >> 1)
						+ 3 * (AppConfig.fontHeight >> 2) + (AppConfig.fontHeight >> 2), (topRightTargetImage.getHeight() >> 1) - (AppConfig.fontHeight >> 1));
				// Draws the glow under the touched choice button, using the same button bounds as
				// update, then resets the touch and touchActive.
				for (int k = 0; k < 3; k++) {
					if (messageId == 10 && !AppConfig.solutionMode) {
						if (GameView.touchX >= (AppConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + 8 + k * (61)) {
							if (GameView.touchX <= (AppConfig.screenWidth >> 1) - (fillTypeImage.getWidth() >> 1) + 8 + k * (61) + 61) {
								if (GameView.touchY >= (AppConfig.screenHeight >> 2) - fillTypeImage.getHeight() - 5) {
									if (GameView.touchY <= (AppConfig.screenHeight >> 2) + 5) {
										bufferGraphics.drawImage(glowImage, (AppConfig.screenWidth >> 1)
												- (fillTypeImage.getWidth() >> 1) - 12 + k * 61, (AppConfig.screenHeight >> 2)
												- (fillTypeImage.getHeight() >> 1) - (glowImage.getHeight() >> 1) - 1, 0);
										AppConfig.touchActive = false;
										GameView.touchX = -1;
										GameView.touchY = -1;
									}
								}
							}
						}
					}
				}
				// For any message other than the finish, draws the bottom images and a message box
				// behind the text.
				if (messageId != 42) {
					bufferGraphics.drawImage(help1Image, 1, AppConfig.screenHeight - help1Image.getHeight() - 1, 0);
					bufferGraphics.drawImage(pauseImage, AppConfig.screenWidth - pauseImage.getWidth() - 1, AppConfig.screenHeight - pauseImage.getHeight() - 1,
							0);
					bufferGraphics.setColor(216222);
					// Two-line messages get a box half the text's single-line width plus 10,
					// offset from the centre by a quarter of the width of string 3. One-line
					// messages other than 10 get a centred box 10 px wider than the text. Other
					// heights draw neither box nor text.
					if (messageHeight / AppConfig.fontHeight == 2) {
						bufferGraphics.fillRect((AppConfig.screenWidth >> 1) - (font.getStringWidth(3) >> 2) + 7, (AppConfig.screenHeight >> 2) + (AppConfig.fontHeight >> 1) - 5,
								(font.getStringWidth(messageId) >> 1) + 10, 2 * AppConfig.fontHeight);
						font.drawWrappedText(messageId, (AppConfig.screenWidth >> 1) - (font.getStringWidth(3) >> 2) + 7, (AppConfig.screenHeight >> 2) + (AppConfig.fontHeight >> 1) - 5,
								(AppConfig.screenHeight >> 1) + (AppConfig.screenHeight >> 2), 0);
					}
					if (messageHeight / AppConfig.fontHeight == 1 && messageId != 10) {
						bufferGraphics.fillRect((AppConfig.screenWidth >> 1) - (font.getStringWidth(messageId) >> 1) - 5, (AppConfig.screenHeight >> 2) + (AppConfig.fontHeight >> 1) - 6,
								font.getStringWidth(messageId) + 10, AppConfig.fontHeight + 4);
						font.drawWrappedText(messageId, (AppConfig.screenWidth >> 1) - (font.getStringWidth(messageId) >> 1), (AppConfig.screenHeight >> 2) + (AppConfig.fontHeight >> 1) - 3,
								(AppConfig.screenHeight >> 1) + (AppConfig.screenHeight >> 2), 0);
					}
				} else {
					// Finish screen: transparentBgImage tiled over the whole screen, then the end
					// image, string 36, string 43 and moveCount. When string 36 is at least the
					// screen width, it is wrapped from x 5 and the count line moves below it.
					if (messageId == 42) {
						for (int j = 0; j <= AppConfig.screenHeight / transparentBgImage.getHeight(); j++) {
							for (int k = 0; k <= AppConfig.screenWidth / transparentBgImage.getWidth(); k++) {
								bufferGraphics.drawImage(transparentBgImage, k * transparentBgImage.getWidth(),
										j * transparentBgImage.getHeight(), 0);
							}
						}
						bufferGraphics.drawImage(puzzleEndImage, (AppConfig.screenWidth >> 1) - (puzzleEndImage.getWidth() >> 1),
								(AppConfig.screenHeight >> 3), 0);
						if (font.getStringWidth(36) >= AppConfig.screenWidth) {
							font.drawWrappedText(36, 5, (AppConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 10, (AppConfig.screenHeight >> 1) + (AppConfig.screenHeight >> 2), 0);
							font.drawString(43, 5, (AppConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 10 + (3 * AppConfig.fontHeight) - 10);
							font.drawNumber(moveCount, 5 + font.getStringWidth(43) + 50, (AppConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 10 + (3 * AppConfig.fontHeight) - 10 + 2);
						} else {
							font.drawString(36, (AppConfig.screenWidth >> 1) - (font.getStringWidth(36) >> 1), (AppConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 10);
							font.drawString(43, (AppConfig.screenWidth >> 1) - (font.getStringWidth(43) >> 1) - 10, (AppConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 10 + 30);
							font.drawNumber(moveCount, (AppConfig.screenWidth >> 1) - (font.getStringWidth(43) >> 1) - 10 + font.getStringWidth(43) + 40, (AppConfig.screenHeight >> 3) + puzzleEndImage.getHeight() + 10 + 30);
						}
						bufferGraphics.drawImage(menu1Image, AppConfig.screenWidth - menu1Image.getWidth() - 1, AppConfig.screenHeight - menu1Image.getHeight(), 0);
					}
				}
			} else {
				// Solution mode: message 53 gets the tiled overlay, the menu image and the
				// good-luck image. Other messages get the bottom images and a box, with no box for
				// message 10.
				if (AppConfig.solutionMode) {
					bufferGraphics.setColor(216222);
					if (messageId == 53) {
						for (int j = 0; j <= AppConfig.screenHeight / transparentBgImage.getHeight(); j++) {
							for (int k = 0; k <= AppConfig.screenWidth / transparentBgImage.getWidth(); k++) {
								bufferGraphics.drawImage(transparentBgImage, k * transparentBgImage.getWidth(),
										j * transparentBgImage.getHeight(), 0);
							}
						}
						bufferGraphics.drawImage(menu1Image, AppConfig.screenWidth - menu1Image.getWidth() - 1, AppConfig.screenHeight - menu1Image.getHeight() - 1, 0);
						font.drawWrappedText(messageId, (AppConfig.screenWidth >> 1) - (font.getStringWidth(53) >> 1), (AppConfig.screenHeight >> 2) - AppConfig.fontHeight,
								(AppConfig.screenHeight >> 1) + (AppConfig.screenHeight >> 2), 0);
						bufferGraphics.drawImage(goodLuckImage, (AppConfig.screenWidth >> 1) - (goodLuckImage.getWidth() >> 1), (AppConfig.screenHeight >> 2) + AppConfig.fontHeight, 0);
					} else {
						bufferGraphics.drawImage(help1Image, 1, AppConfig.screenHeight - help1Image.getHeight(), 0);
						bufferGraphics.drawImage(pauseImage, AppConfig.screenWidth - pauseImage.getWidth() - 1, AppConfig.screenHeight - pauseImage.getHeight() - 1, 0);
						if (messageId != 10) {
							bufferGraphics.fillRect((AppConfig.screenWidth >> 1) - (font.getStringWidth(messageId) >> 1) - 5, (AppConfig.screenHeight >> 2) - AppConfig.fontHeight - 3, font.getStringWidth(messageId) + 10, AppConfig.fontHeight + 6);
						}
						font.drawWrappedText(messageId, (AppConfig.screenWidth >> 1)
								- (font.getStringWidth(messageId) >> 1), (AppConfig.screenHeight >> 2) - AppConfig.fontHeight,
								(AppConfig.screenHeight >> 1) + (AppConfig.screenHeight >> 2), 0);
					}
				}
			}
			break;

		case 1:
			bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth - rightArrowImage.getWidth(),
					AppConfig.screenHeight - rightArrowImage.getHeight() - 1, 0);
			if (!AppConfig.solutionMode) {
				// Draws only the rightmost revealWidth pixels of the bar, ending at the bar's
				// right edge, so the bar grows leftwards as revealWidth rises.
				bufferGraphics.drawRegion(optionSelectionImage, 0, 0, revealWidth,
						optionSelectionImage.getHeight(), Sprite.TRANS_NONE, 
						(AppConfig.screenWidth >> 1) + (optionSelectionImage.getWidth() >> 1) - revealWidth, (AppConfig.screenHeight >> 1)
						- 2 * (optionSelectionImage.getHeight() + AppConfig.fontHeight) + (optionSelectionImage.getHeight() >> 1)
						+ selectedIndex * (optionSelectionImage.getHeight() + AppConfig.fontHeight)
						- ((optionSelectionImage.getHeight() - AppConfig.fontHeight) >> 1), 0);
				// Rows use the same formula as the hit test in handleMenuInput; the selected label
				// is drawn highlighted and shifted right by highlightOffsetX.
				for (int i = 0; i < 4; i++) {
					if (i == selectedIndex) {
						font.drawSelectedString(menuTextIds[i], (AppConfig.screenWidth >> 1)
								- (font.getStringWidth(menuTextIds[i]) >> 1) + highlightOffsetX, (AppConfig.screenHeight >> 1)
								- 2 * (optionSelectionImage.getHeight() + AppConfig.fontHeight) + (optionSelectionImage.getHeight() >> 1)
								+ i * (optionSelectionImage.getHeight() + AppConfig.fontHeight));
					} else {
						font.drawString(menuTextIds[i], (AppConfig.screenWidth >> 1)
								- (font.getStringWidth(menuTextIds[i]) >> 1), (AppConfig.screenHeight >> 1)
								- 2 * (optionSelectionImage.getHeight() + AppConfig.fontHeight) + (optionSelectionImage.getHeight() >> 1)
								+ i * (optionSelectionImage.getHeight() + AppConfig.fontHeight));
					}
				}
			} else {
				if (AppConfig.solutionMode) {
					// The solution menu draws the whole bar at once, with no reveal, over three
					// rows.
					bufferGraphics.drawImage(optionSelectionImage, 
							(AppConfig.screenWidth >> 1) - (optionSelectionImage.getWidth() >> 1), (AppConfig.screenHeight >> 1)
							- (optionSelectionImage.getHeight() + AppConfig.fontHeight) - (AppConfig.fontHeight >> 1) + selectedIndex
							* (optionSelectionImage.getHeight() + AppConfig.fontHeight)
							- ((optionSelectionImage.getHeight() - AppConfig.fontHeight) >> 1),
							0);
					for (int i = 0; i < 3; i++) {
						if (i == selectedIndex) {
							font.drawSelectedString(menuTextIds[i], (AppConfig.screenWidth >> 1) - (font.getStringWidth(menuTextIds[i]) >> 1) + 
									highlightOffsetX, (AppConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + AppConfig.fontHeight)
									- (AppConfig.fontHeight >> 1) + i * (optionSelectionImage.getHeight() + AppConfig.fontHeight));
						} else {
							font.drawString(menuTextIds[i], (AppConfig.screenWidth >> 1) - (font.getStringWidth(menuTextIds[i]) >> 1),
									(AppConfig.screenHeight >> 1) - (optionSelectionImage.getHeight() + AppConfig.fontHeight) - (AppConfig.fontHeight >> 1)
									+ i * (optionSelectionImage.getHeight() + AppConfig.fontHeight));
						}
					}
				}
			}
			break;
		case 2:
			// The text is centred when it fits the width; otherwise drawText lays it out from x 5,
			// one font height up.
			if (font.getStringWidth(14) <= AppConfig.screenWidth) {	
				font.drawString(14, (AppConfig.screenWidth >> 1) - (font.getStringWidth(14) >> 1),
						(AppConfig.screenHeight >> 1) - (AppConfig.fontHeight >> 1));
			} else {
				font.drawText(14, 5, (AppConfig.screenHeight >> 1) - AppConfig.fontHeight);
			}
			bufferGraphics.drawImage(backImage, 0, AppConfig.screenHeight - backImage.getHeight() - 1,
					0);
			bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth - rightArrowImage.getWidth(),
					AppConfig.screenHeight - rightArrowImage.getHeight() - 1, 0);
			break;
		case 3:
			// menuOptionsImage holds five titles stacked vertically. Frame 1 is drawn here (frame
			// 3 on the help screen), with its top one and a half frames above h/4.
			bufferGraphics.drawRegion(menuOptionsImage, 0, 1 * (menuOptionsImage.getHeight() / 5),
					menuOptionsImage.getWidth(), 1 * (menuOptionsImage.getHeight() / 5), Sprite.TRANS_NONE, 
					(AppConfig.screenWidth >> 1) - (menuOptionsImage.getWidth() >> 1), (AppConfig.screenHeight >> 2)
					- menuOptionsImage.getHeight() / 5 - menuOptionsImage.getHeight() / 10,
					0);
			// The glow is centred vertically on that title frame: its top is (glowH - frameH)/2
			// above the frame.
			bufferGraphics.drawImage(glowEffectImage, (AppConfig.screenWidth >> 1)
					- (glowEffectImage.getWidth() >> 1), (AppConfig.screenHeight >> 2)
					- menuOptionsImage.getHeight() / 5
					- menuOptionsImage.getHeight() / 10 - (glowEffectImage.getHeight() - menuOptionsImage.getHeight() / 5 >> 1),
					0);
			font.drawString(0, (AppConfig.screenWidth >> 1)
					- (font.getStringWidth(0) >> 1), (AppConfig.screenHeight >> 1) - optionSelectionImage.getHeight() * 2);
			bufferGraphics.setColor(0xDE0205);
			// The fill width is GameFlags.volume in pixels inside a 100-px outline, so each 25
			// step adds a quarter.
			bufferGraphics.fillRoundRect((AppConfig.screenWidth >> 1) - 50, (AppConfig.screenHeight >> 1)
					- (optionSelectionImage.getHeight() >> 1), GameFlags.volume, 13, 30, 30);
			bufferGraphics.setColor(0x00BBF0);
			bufferGraphics.drawRoundRect((AppConfig.screenWidth >> 1) - 50, (AppConfig.screenHeight >> 1)
					- (optionSelectionImage.getHeight() >> 1) - 2, 100, 15, 30, 30);
			bufferGraphics.drawImage(backImage, 0, AppConfig.screenHeight - backImage.getHeight() - 1, 0);
			break;
		case 4:
			if (font.getStringWidth(58) <= AppConfig.screenWidth) {
				font.drawString(58, (AppConfig.screenWidth >> 1)
						- (font.getStringWidth(58) >> 1), (AppConfig.screenHeight >> 1) - (AppConfig.fontHeight >> 1));
			} else {
				font.drawText(58, 5, (AppConfig.screenHeight >> 1) - AppConfig.fontHeight);
			}
			bufferGraphics.drawImage(backImage, 0, AppConfig.screenHeight - backImage.getHeight() - 1, 0);
			bufferGraphics.drawImage(rightArrowImage, AppConfig.screenWidth - rightArrowImage.getWidth(),
					AppConfig.screenHeight - rightArrowImage.getHeight() - 1, 0);
			break;
		case 5:
			// Help screen: title frame 3, glow, back image, then the text from line scrollSteps.
			bufferGraphics.drawRegion(menuOptionsImage, 0, 3 * (menuOptionsImage.getHeight() / 5),
					menuOptionsImage.getWidth(),
					1 * (menuOptionsImage.getHeight() / 5), Sprite.TRANS_NONE, (AppConfig.screenWidth >> 1)
					- (menuOptionsImage.getWidth() >> 1), (AppConfig.screenHeight >> 2)
					- menuOptionsImage.getHeight() / 5 - menuOptionsImage.getHeight() / 10,
					0);
			bufferGraphics.drawImage(glowEffectImage, (AppConfig.screenWidth >> 1)
					- (glowEffectImage.getWidth() >> 1), (AppConfig.screenHeight >> 2)
					- menuOptionsImage.getHeight() / 5
					- menuOptionsImage.getHeight() / 10 - (glowEffectImage.getHeight() - menuOptionsImage.getHeight() / 5 >> 1),
					0);
			bufferGraphics.drawImage(backImage, 0, AppConfig.screenHeight - backImage.getHeight() - 1, 0);
			// drawWrappedText starts at line scrollSteps, and its return value tells whether the
			// end of the text is on the page, which stops key scrolling down.
			textEndShown = font.drawWrappedText(29, 20, (AppConfig.screenHeight >> 2), AppConfig.screenHeight
					- (AppConfig.screenHeight >> 2) - 10, scrollSteps);
			// Stored for update, which sizes key scroll steps from the value measured in this
			// render.
			scrollRange = font.getTextHeight(29, 20);
			// Scroll track: a top cap ending at h/4, the strip image drawn at every pixel row down
			// to 3h/4, then the cap flipped vertically (mirror plus 180° rotation) below it.
			bufferGraphics.drawImage(helpStrip1Image, AppConfig.screenWidth - helpStrip1Image.getWidth() - 2,
					(AppConfig.screenHeight >> 2) - helpStrip1Image.getHeight(), 0);
			for (int i = 0; i < (AppConfig.screenHeight >> 1); i++) {
				bufferGraphics.drawImage(helpStrip2Image, AppConfig.screenWidth - helpStrip2Image.getWidth() - 2,
						(AppConfig.screenHeight >> 2) + i, 0);
			}
			bufferGraphics.drawRegion(helpStrip1Image, 0, 0, helpStrip1Image.getWidth(), helpStrip1Image.getHeight(), Sprite.TRANS_MIRROR_ROT180,
					AppConfig.screenWidth - helpStrip1Image.getWidth() - 2, 3 * (AppConfig.screenHeight >> 2), 0);
			// The thumb sits at scrollPosition, centred on the strip.
			bufferGraphics.drawImage(helpMenu2Image, 
					AppConfig.screenWidth - (helpStrip2Image.getWidth() >> 1) - (helpMenu2Image.getWidth() >> 1) - 2
					+ 1, (int) MenuScreen.scrollPosition - 2, 0);
			/**
			 * to scroll up and down...
			 */
			if ((GameView.touchButtons & 2) != 0) {
				// Drags are applied here, not in update. Each frame moves the thumb by the drag
				// since the last frame and then moves touchStartY to dragY, so no movement is
				// counted twice.
				if (GameView.dragX > 0) {
					if (GameView.dragY > GameView.touchStartY) {
						scrollDelta = GameView.dragY - GameView.touchStartY;
						GameView.touchStartY = GameView.dragY;
						// The thumb stops once its top is within thumbH - 9 px of 3h/4 (h 320,
						// thumbH 20: 229). scrollSteps is then rebuilt from the thumb position,
						// the inverse of the key step: thumb at 155, scrollRange 400, fontH 16
						// gives (155-80)*15/149 = 7 lines after truncation.
						if (MenuScreen.scrollPosition + scrollDelta < (AppConfig.screenHeight >> 1)
								+ (AppConfig.screenHeight >> 2) - (helpMenu2Image.getHeight() - 7 - 2)) {
							MenuScreen.scrollPosition += scrollDelta;
						} else {
							MenuScreen.scrollPosition = (AppConfig.screenHeight >> 1)
									+ (AppConfig.screenHeight >> 2) - (helpMenu2Image.getHeight() - 7 - 2);
						}
						scrollSteps = (int) ((MenuScreen.scrollPosition - (AppConfig.screenHeight >> 2))
								* ((scrollRange - (AppConfig.screenHeight >> 1)) / AppConfig.fontHeight)
								/ ((AppConfig.screenHeight >> 1) - (helpMenu2Image.getHeight() - 7 - 2)));
					} else if (GameView.dragY < GameView.touchStartY) {
						scrollDelta = GameView.dragY - GameView.touchStartY;
						GameView.touchStartY = GameView.dragY;
						// Dragging back up clears textEndShown as the key path does, then clamps
						// the thumb at the top of the track, h/4.
						if (textEndShown) {
							if (scrollSteps > 0) {
								textEndShown = false;
							}
						}
						if (MenuScreen.scrollPosition + scrollDelta >= (AppConfig.screenHeight >> 2)) {
							MenuScreen.scrollPosition += scrollDelta;
						} else {
							MenuScreen.scrollPosition = (AppConfig.screenHeight >> 2);
						}
						scrollSteps = (int) ((MenuScreen.scrollPosition - (AppConfig.screenHeight >> 2))
								* ((scrollRange - (AppConfig.screenHeight >> 1)) / AppConfig.fontHeight)
								/ ((AppConfig.screenHeight >> 1) - (helpMenu2Image.getHeight() - 7 - 2)));
					}
				}
			}
		}
	}

	/**
	 * Drops every image reference; the sound player and game fields are left as they are, so enter
	 * must reload before the next update or render.
	 */
	public final void exit() {
		backgroundImage = null;
		patternImage = null;
		rightArrowImage = null;
		backImage = null;
		pauseImage = null;
		optionSelectionImage = null;
		fillImage = null;
		targetImage = null;
		topRightTargetImage = null;
		fillCountImage = null;
		transparentBgImage = null;
		jarLimitLeftImage = null;
		jarLimitRightImage = null;
		fillTypeImage = null;
		glowImage = null;
		glassImage = null;
		glassShadowImage = null;
		menuOptionsImage = null;
		glowEffectImage = null;
		help1Image = null;
		menu1Image = null;
		puzzleEndImage = null;
		goodLuckImage = null;
		helpMenu2Image = null;
		helpStrip1Image = null;
		helpStrip2Image = null;
	}

	/**
	 * Sets up a fresh puzzle for AppConfig.level: empty glasses, zero moves, no pending move, the
	 * menu and opening message for the mode, and glass geometry derived from the glass image
	 * height.
	 */
	private void resetGame() {
		selectionReset = true;
		screenState = 0;
		activeColumn = -1;
		secondaryColumn = -1;
		moveCount = 0;
		pendingMove = false;
		// E.g. a 180-px glass: inset 20 and unitHeight 160/7 = 22, so a 5-unit glass holds 110 px.
		glassInset = glassImage.getHeight() / 9;
		unitHeight = (glassImage.getHeight() - glassInset) / 7;
		animState = 0;

		// Solution mode drops the menu row with text 38; its message 27 prompts for each step,
		// while normal play opens on 48.
		if (!AppConfig.solutionMode) {
			menuTextIds = new int[] { 9, 38, 5, 37 };
			messageId = 48;
			optionCount = 4;
		} else if (AppConfig.solutionMode) {
			menuTextIds = new int[] { 9, 5, 37 };
			messageId = 27;
			optionCount = 3;
		}
		// Levels 0 to 2 differ in capacities, target, the glass frames drawn and the scripted
		// pairs.
		switch (AppConfig.level) {
		case 0:
			targetUnits = 4;
			{
				leftCapacity = 5;
				rightCapacity = 3;
				// (1*w)>>2 and (3*w)>>2 are the x positions of frames 1 and 3 in the four-frame
				// strip; levels 1 and 2 use frames 0 and 2.
				glassRegionX = (new int[] { 1 * glassImage.getWidth() >> 2, 3
						* glassImage.getWidth() >> 2 });
				maxFill = (new int[] { leftCapacity * unitHeight, rightCapacity
						* unitHeight });
				fillHeights = new int[2];
				// The script is kept only in solution mode; advanceSequence traces these pairs for
				// capacities 5 and 3.
				int s[] = (new int[] { 3, 1, 1, 2, 2, 3, 1, 2, 3, 1, 1, 2, 2, 3 });
				if (AppConfig.solutionMode) {
					sequence = s;
				} else {
					sequence = null;
				}
				break;
			}
		case 1:
			targetUnits = 5;
			{
				leftCapacity = 7;
				rightCapacity = 4;
				glassRegionX = (new int[] { 0 * glassImage.getWidth() >> 2, 2
						* glassImage.getWidth() >> 2 });
				maxFill = (new int[] { leftCapacity * unitHeight, rightCapacity
						* unitHeight });
				fillHeights = new int[2];
				int s[] = (new int[] { 3, 2, 2, 1, 3, 2, 2, 1, 1, 3, 2, 1, 3, 2, 2, 1 });
				if (AppConfig.solutionMode) {
					sequence = s;
				} else {
					sequence = null;
				}
				break;
			}
		case 2:
			// Same pairs as level 0 with capacities 7 and 4: 7/0, 3/4, 3/0, 0/3, 7/3, 6/4, 6/0,
			// which ends on the target 6.
			targetUnits = 6;
			{
				leftCapacity = 7;
				rightCapacity = 4;
				glassRegionX = (new int[] { 0 * glassImage.getWidth() >> 2, 2
						* glassImage.getWidth() >> 2 });
				maxFill = (new int[] { leftCapacity * unitHeight, rightCapacity
						* unitHeight });
				fillHeights = new int[2];
				int s[] = (new int[] { 3, 1, 1, 2, 2, 3, 1, 2, 3, 1, 1, 2, 2, 3 });
				if (AppConfig.solutionMode) {
					sequence = s;
				} else {
					sequence = null;
				}
				break;
			}
		default:
			break;
		}
	}
}
