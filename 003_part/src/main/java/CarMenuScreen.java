/*
 * Runs the menus as a state machine held in the static state field. update reads KeyInput keys and
 * touch, moves the selection and sets pendingState; the next update turns that into an item list
 * with positions before handling input again. On the car screen draw renders the turning 3D car
 * over a scrolling garage backdrop into the shared offscreen buffer; drawHud paints items and
 * panels into the same buffer and blits it to the screen rotated 90 degrees. loadAssets must run
 * first, since it allocates the arrays and loads the images and models; onHide drops them. A
 * confirmed race copies the track into GameState and requests the race scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

public final class CarMenuScreen extends GameCanvasBase {

    // --- State machine ---
    public static int state = 0;

    /**
     * Index of the highlighted item in itemIds, itemX and itemY; up and down wrap it within
     * 0..itemCount-1, and every applied state change resets it to 0.
     */
    private int selectedIndex = 0;
    /**
     * Text ids that textFont draws for each item of the current list; loadAssets sizes it to 6,
     * the length of the longest list (the main menu).
     */
    private int[] itemIds;
    /**
     * State to switch to on the next update, or -1 when none is pending. It starts equal to state
     * as read at construction, so the first update builds the item list for whatever screen is
     * current.
     */
    private int pendingState = state;

    // --- Text scroll state ---
    private boolean atTextEnd;
    /**
     * Number of text lines scrolled past in the paged text of state 3, also passed to the race
     * info text; reset to 0 on each state change.
     */
    private int scrollLines = 0;

    // --- UI images ---
    private Image downImage = null;
    private Image backImage = null;
    /**
     * Full-screen backdrop that drawHud paints in every state except the car screen, where the
     * garage backdrop and the 3D car come from draw instead.
     */
    private Image menuBackground = null;

    // --- Car 3D state ---
    private Transform[] carTransforms = null;

    // --- Item positions ---
    public int[] itemY;
    /**
     * Left edge of each item's text; every applied state change sets it to 20 for all items.
     */
    public int[] itemX;
    /**
     * Number of valid entries in itemIds, itemX and itemY. It is 0 on screens driven by left/right
     * or confirm only, which also makes hitTestItem return false there.
     */
    public int itemCount = 0;
    /**
     * Car shown on the car screen, 1-based in 1..4; array lookups into carModels and carTransforms
     * subtract one.
     */
    private int carIndex = 1;

    // --- Track selection ---
    public int trackNumber = 0;

    // --- UI strip images ---
    private Image stripImage = null;
    /**
     * Zero-based language index in 0..4, kept in step with the 1-based Progress.language.
     */
    private int languageIndex = 0;
    /**
     * Left cap of the selection strip; drawStrip also draws it rotated 180 degrees as the right
     * cap.
     */
    private Image stripStart = null;
    /**
     * Piece repeated between the two caps of the selection strip.
     */
    private Image stripTile = null;
    /**
     * Left cap of the heading bar; drawHeadingBar reuses its leftmost 13x22 pixels rotated 180
     * degrees as the right cap.
     */
    private Image headingStrip = null;
    /**
     * Source of the 2x22 slice that drawHeadingBar repeats to stretch the bar to the title width.
     */
    private Image headingTile = null;

    // --- 3D models ---
    private Group[] carModels;

    // --- Car property images ---
    private Image carProperties = null;

    // --- Track preview images ---
    private Image trackTransparency = null;
    /**
     * Twelve track previews, indexed by track number minus one.
     */
    private Image[] trackImages = null;

    /**
     * Frame counter for the blinking arrows on the options screen; it grows by 33 per frame and
     * drops by 400 once past 400.
     */
    private int blinkPhase = 0;
    /**
     * Drawn over a locked car on the car screen and over a locked track on the track screen.
     */
    public Image lockImage;
    private Image okImage;
    /**
     * Trophy images chosen from Progress.trophies: value 0 shows cupImage, 1 silverCupImage, 2
     * bronzeCupImage and 3 goldCupImage.
     */
    private Image goldCupImage;
    private Image silverCupImage;
    private Image bronzeCupImage;
    private Image cupImage;
    /**
     * Wide backdrop that drawScrollingBackground tiles horizontally behind the car.
     */
    private Image garageImage;

    /**
     * Camera heading in degrees, recomputed on each car-screen draw from the camera matrix.
     */
    public float headingAngle;
    /**
     * Four flags set back to all true whenever left or right changes the car on the car screen.
     */
    public boolean[] itemEnabled;

    /**
     * Phase of the highlight bob in degrees, advanced by 90 per drawn highlight while spinning and
     * reset to 0 on reaching 360.
     */
    public float spinAngle;
    // --- Animation ---
    public boolean spinning = false;
    // =========================================================
    // Constructor
    // =========================================================

    public CarMenuScreen() {
        // Resets and prepares the shared sound player, which loadAssets later starts when sound is
        // on.
        GameState.soundPlayer.reset();
        GameState.soundPlayer.prepare(1);
        // Progress.language is 1-based while the font language tables are 0-based, hence the minus
        // one.
        languageIndex = Progress.language - 1;
    }

    // =========================================================
    // Touch hit-testing for menu items
    // =========================================================

    private boolean hitTestItem() {
        // Lists of zero or one item never hit, so touch confirmation does nothing on the quit
        // prompt, car, track and race info screens, where itemCount is 0.
        if (itemCount <= 1) return false;
        for (int i = 0; i < itemCount; i++) {
            int ix = itemX[i];
            int iy = itemY[i];
            int tw = GameCanvasBase.textFont.getLineWidth(itemIds[i]);
            int fh = 18;
            // The hit box spans the item's text width horizontally and runs from 10 pixels above
            // its top to 28 below (font height 18 plus 10); with itemY 30 a touch at y 20..58
            // counts.
            if (KeyInput.touchX >= ix && KeyInput.touchX <= ix + tw &&
                    KeyInput.touchY >= iy - 10 && KeyInput.touchY <= iy + fh + 10) {
                selectedIndex = i;
                // The touch is consumed by moving it to -1, left of every item since itemX is 20,
                // so the same tap cannot match again in a later check or frame.
                KeyInput.touchX = -1;
                KeyInput.touchY = -1;
                return true;
            }
        }
        return false;
    }

    // =========================================================
    // Menu state changes and per-state input handling
    // =========================================================

    public final void update() {
        // Applying a state change takes a whole frame: the list is rebuilt and the method returns
        // before reading keys, so a confirm press in that frame cannot also act on the screen just
        // opened.
        if (pendingState != -1) {
            switch (pendingState) {
                case 0:
                    // Main menu ids are 11, 51 and then 12..15 filled by the loop below.
                    itemCount = 6;
                    itemIds[0] = 11;
                    itemIds[1] = 51;
                    for (int i = 0; i < itemCount - 2; i++)
                        itemIds[i + 2] = 12 + i;
                    break;
                case 1:
                    // Mode screen ids are 19 and 20.
                    itemCount = 2;
                    for (int i = 0; i < itemCount; i++)
                        itemIds[i] = 19 + i;
                    break;
                case 2:
                    // Options ids are 49, 50 and 7, for volume, vibration and language in that
                    // order as handled below.
                    itemCount = 3;
                    itemIds[0] = 49;
                    itemIds[1] = 50;
                    itemIds[2] = 7;
                    break;
                case 8:
                    // Language list ids 0..4, one per language, the same indices passed to
                    // loadLanguage in case 8.
                    itemCount = 5;
                    for (int i = 0; i < itemCount; i++)
                        itemIds[i] = i;
                    break;
                case 6:
                case 7:
                case 3:
                case 4:
                case 5:
                case 9:
                    // These screens have no vertical list, so itemCount 0 skips the position loop
                    // below and the highlight in drawHud.
                    itemCount = 0;
                    break;
                default:
                    break;
            }
            for (int i = 0; i < itemCount; i++) {
                itemX[i] = 20;
                // Items stack upward from 50 pixels above the bottom, one eighth of the screen
                // apart. With screenHeight 320 and six items the first gets 320-50-6*40 = 30 and
                // the last 320-50-1*40 = 230.
                itemY[i] = GameState.screenHeight - 50 - (itemCount - i) * (GameState.screenHeight >> 3);
            }
            selectedIndex = 0;
            state = pendingState;
            pendingState = -1;
            // scrollLines restarts at the top on every newly entered screen, which also resets the
            // race info text.
            scrollLines = 0;
            return;
        }
        // Up/down starts the bobbing animation of the highlight strip
        if ((KeyInput.savedKeyState & (1 | 2)) != 0)
            spinning = true;
        switch (state) {
            case 0:
                // Main menu: navigate with up/down, select with fire or touch
                if ((KeyInput.savedKeyState & 1) != 0) {
                    // Up from the first item wraps to the last and down from the last wraps to the
                    // first; with six items, up from 0 gives 5.
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = itemCount - 1;
                } else if ((KeyInput.savedKeyState & 2) != 0) {
                    selectedIndex++;
                    if (selectedIndex >= itemCount) selectedIndex = 0;
                }
                if (((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem()) {
                    // Slot 0 opens the mode screen (state 1), slot 1 asks the screen manager for
                    // scene 5 without changing state, and slots 2..5 open the state of the same
                    // number: options 2, paged text 3, the six-line page 4 and the quit prompt 5.
                    if (selectedIndex == 0) {
                        pendingState = selectedIndex + 1;
                    } else if (selectedIndex > 1) {
                        pendingState = selectedIndex;
                    } else if (selectedIndex == 1) {
                        GameState.screenManager.requestScene(5);
                    }
                }
                break;

            case 1:
                // Mode select
                if ((KeyInput.savedKeyState & 1) != 0) {
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = itemCount - 1;
                } else if ((KeyInput.savedKeyState & 2) != 0) {
                    selectedIndex++;
                    if (selectedIndex >= itemCount) selectedIndex = 0;
                }
                if (((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem()) {
                    // Slot 1 sets quickRace and slot 0 clears it; both go on to car selection
                    // starting from car 1.
                    if (selectedIndex == 1) {
                        GameState.quickRace = true;   // quick race
                    } else if (selectedIndex == 0) {
                        GameState.quickRace = false;
                    }
                    pendingState = 6;
                    carIndex = 1;            // start car selection
                } else if ((KeyInput.savedKeyState & 32) != 0) {
                    pendingState = 0;        // back
                }
                break;

            case 2:
                // Options menu: volume, vibration and language
                if ((KeyInput.savedKeyState & 1) != 0) {
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = itemCount - 1;
                } else if ((KeyInput.savedKeyState & 2) != 0) {
                    selectedIndex++;
                    if (selectedIndex >= itemCount) selectedIndex = 0;
                }
                // Left (bit 4) lowers the focused setting and right (bit 8) raises it; up and down
                // only move between the three settings.
                if ((KeyInput.savedKeyState & 4) != 0) {
                    if (selectedIndex == 0) {
                        // Volume down
                        if (Volume.soundOn) {
                            // Volume moves in steps of 20 within 0..100 and reaching 0 switches
                            // sound off; play is called after each step, and when sound is already
                            // off the player is stopped instead.
                            if (Volume.level > 0) Volume.level -= 20;
                            GameState.soundPlayer.play();
                            if (Volume.level == 0) Volume.soundOn = false;
                        } else {
                            GameState.soundPlayer.stop();
                        }
                    } else if (selectedIndex == 1) {
                        // Vibration down
                        if (GameState.vibrationOn) {
                            // Vibration moves in steps of 2 within 0..10 and MainMIDlet.vibrate
                            // runs after each step; unlike volume, reaching 0 leaves vibrationOn
                            // set.
                            if (MainMIDlet.vibrationLevel > 0) MainMIDlet.vibrationLevel -= 2;
                            MainMIDlet.vibrate();
                        }
                    } else if (selectedIndex == 2) {
                        // Previous language
                        languageIndex--;
                        // Five languages wrap from 0 to 4; both fonts reload at once, so the next
                        // drawHud already shows the new text.
                        if (languageIndex < 0) languageIndex = 4;
                        Progress.language = languageIndex + 1;
                        GameCanvasBase.textFont.loadLanguage(languageIndex);
                        GameCanvasBase.titleFont.loadLanguage(languageIndex);
                    }
                } else if ((KeyInput.savedKeyState & 8) != 0) {
                    if (selectedIndex == 0) {
                        // Volume up
                        if (!Volume.soundOn) Volume.soundOn = true;
                        if (Volume.soundOn) {
                            if (Volume.level < 100) Volume.level += 20;
                            GameState.soundPlayer.play();
                        } else {
                            GameState.soundPlayer.stop();
                        }
                    } else if (selectedIndex == 1) {
                        // Vibration up
                        if (!GameState.vibrationOn) GameState.vibrationOn = true;
                        if (GameState.vibrationOn) {
                            // Raising vibration first switches it on, then adds 2 up to 10.
                            if (MainMIDlet.vibrationLevel < 10) MainMIDlet.vibrationLevel += 2;
                            MainMIDlet.vibrate();
                        }
                    } else if (selectedIndex == 2) {
                        // Next language
                        languageIndex++;
                        // Wraps from 4 back to 0, mirroring the previous-language branch.
                        if (languageIndex > 4) languageIndex = 0;
                        Progress.language = languageIndex + 1;
                        GameCanvasBase.textFont.loadLanguage(languageIndex);
                        GameCanvasBase.titleFont.loadLanguage(languageIndex);
                    }
                }
                // Back leaves only when no confirm key and no item tap are in the same frame;
                // hitTestItem is evaluated only when no confirm key is down, and a tap on an item
                // just moves the selection to it.
                if (!((KeyInput.savedKeyState & 16) != 0) && !((KeyInput.savedKeyState & 64) != 0) && !hitTestItem()
                        && (KeyInput.savedKeyState & 32) != 0) {
                    pendingState = 0;
                }
                break;

            case 3:
                if ((KeyInput.savedKeyState & 1) != 0) {
                    // atTextEnd is set by the text renderer to true when the scroll text has
                    // reached its end, so scrolling down is blocked and one step up clears the
                    // flag before scrolling back.
                    if (atTextEnd && scrollLines > 0)
                        atTextEnd = false;
                    if (!atTextEnd && scrollLines > 0)
                        scrollLines--;
                } else if ((KeyInput.savedKeyState & 2) != 0 && !atTextEnd) {
                    // scrollLines therefore stops growing once drawHud reports the end of the text
                    // through atTextEnd.
                    scrollLines++;
                }
                if ((KeyInput.savedKeyState & 32) != 0)
                    pendingState = 0;
                break;

            case 4:
                // The six-line page only displays text; back is its only input.
                if ((KeyInput.savedKeyState & 32) != 0)
                    pendingState = 0;
                break;

            case 5:
                if (((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem()) {
                    // Confirming the quit prompt ends the application through the MIDlet.
                    KeyInput.midlet.quit();
                } else if ((KeyInput.savedKeyState & 32) != 0) {
                    pendingState = 0;
                }
                break;

            case 6:
                // Car selection screen
                if ((KeyInput.savedKeyState & 4) != 0) {
                    // Prev car
                    itemEnabled[0] = true;
                    itemEnabled[1] = true;
                    itemEnabled[2] = true;
                    itemEnabled[3] = true;
                    // Cars cycle through 1..4 with wrap: left from 1 gives 4 and right from 4
                    // gives 1.
                    carIndex--;
                    if (carIndex < 1) carIndex = 4;
                } else if ((KeyInput.savedKeyState & 8) != 0) {
                    // Next car
                    itemEnabled[0] = true;
                    itemEnabled[1] = true;
                    itemEnabled[2] = true;
                    itemEnabled[3] = true;
                    carIndex++;
                    if (carIndex > 4) carIndex = 1;
                }
                // A car above Progress.unlockedCars can be browsed but not confirmed unless
                // quickRace is set, in which case any of the four is accepted.
                if ((((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem())
                        && (carIndex <= Progress.unlockedCars || GameState.quickRace)) {
                    // GameState.carNumber is written only on confirmation, so browsing locked cars
                    // leaves it unchanged.
                    GameState.carNumber = carIndex;
                    if (GameState.quickRace) {
                        // quick race: skip track selection
                        pendingState = 9;
                    } else {
                        pendingState = 7;
                    }
                } else if ((KeyInput.savedKeyState & 32) != 0) {
                    pendingState = 1;
                }
                break;

            case 7:
                // Track selection screen
                if ((KeyInput.savedKeyState & 4) != 0) {
                    if (!GameState.quickRace) {
                        // Tracks cycle through 1..12 with wrap: left from 1 gives 12 and right
                        // from 12 gives 1.
                        trackNumber--;
                        if (trackNumber < 1) trackNumber = 12;
                    }
                } else if ((KeyInput.savedKeyState & 8) != 0) {
                    if (!GameState.quickRace) {
                        trackNumber++;
                        if (trackNumber > 12) trackNumber = 1;
                    }
                }
                // Tracks above Progress.unlockedTracks can be browsed but not confirmed outside
                // quick race.
                if ((((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem())
                        && (trackNumber <= Progress.unlockedTracks || GameState.quickRace)) {
                    pendingState = 9;  // proceed to race info screen
                } else if ((KeyInput.savedKeyState & 32) != 0) {
                    // Back returns to car selection.
                    pendingState = 6;
                }
                break;

            case 8:
                if ((KeyInput.savedKeyState & 1) != 0) {
                    selectedIndex--;
                    if (selectedIndex < 0) selectedIndex = itemCount - 1;
                } else if ((KeyInput.savedKeyState & 2) != 0) {
                    selectedIndex++;
                    if (selectedIndex >= itemCount) selectedIndex = 0;
                }
                if (((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem()) {
                    // The chosen slot becomes languageIndex and Progress.language (slot 2 gives
                    // language 3), both fonts reload, and the options screen opens again.
                    Progress.language = (languageIndex = selectedIndex) + 1;
                    GameCanvasBase.textFont.loadLanguage(selectedIndex);
                    GameCanvasBase.titleFont.loadLanguage(selectedIndex);
                    pendingState = 2;
                } else if ((KeyInput.savedKeyState & 32) != 0) {
                    pendingState = 2;
                }
                break;

            case 9:
                // Race info screen: confirm to start the race
                if ((((KeyInput.savedKeyState & 16) != 0) || (KeyInput.savedKeyState & 64) != 0 || hitTestItem())
                        && (trackNumber <= Progress.unlockedTracks || GameState.quickRace)) {
                    // Track settings must be applied before switching, since they choose which
                    // race screen requestScene opens.
                    applyTrackSettings();
                    // raceScreen was set just above by applyTrackSettings to 3 or 4, depending on
                    // the track.
                    GameState.screenManager.requestScene(GameState.raceScreen);
                    KeyInput.touchEnabled = true;
                } else if ((KeyInput.savedKeyState & 32) != 0) {
                    // Back returns to whichever screen led here: car selection in quick race,
                    // track selection otherwise.
                    if (GameState.quickRace) {
                        pendingState = 6;
                    } else {
                        pendingState = 7;
                    }
                }
                break;
        }
    }
    // =========================================================
    // Car rendering onto offscreen image
    // =========================================================

    /** Draw the garage scrolling background based on the camera orientation */
    private void drawScrollingBackground(Graphics g) {
        // Camera heading angle in degrees
        headingAngle = MathUtil.atan2Deg(GameCanvasBase.camera.matrix[2], GameCanvasBase.camera.matrix[10]);

        // Convert angle to pixel scroll offset (every 90 degrees scroll one screen width)
        int scrollOffset = (int) ((headingAngle + 180.0F) * GameState.screenWidth / 90.0F);
        int y = 0;
        // Each 90 degrees of heading scrolls one screen width. Example: heading 0 on a 240-wide
        // screen gives (0+180)*240/90 = 480; with a 256-pixel garage image the remainder is 224,
        // so copies are drawn at -32 and 224.
        int remainder = scrollOffset % garageImage.getWidth();

        // Set clip to full screen
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);

        // Draw wrapped background tiles
        g.drawImage(garageImage, remainder - garageImage.getWidth(), y, Graphics.LEFT | Graphics.TOP);
        // The copy left of remainder covers the gap at the left edge; the loop then adds copies to
        // the right until the screen width is passed.
        for (int x = remainder; x < GameState.screenWidth; x += garageImage.getWidth()) {
            g.drawImage(garageImage, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Render 3D car model onto the offscreen image.
     */
    public final void draw() {
        // On the car screen the garage backdrop goes into the buffer before the 3D target is
        // bound, so the car is rendered over it.
        if (state == 6) {
            drawScrollingBackground(GameCanvasBase.bufferGraphics);
        }

        GameCanvasBase.graphics3D.bindTarget(GameCanvasBase.bufferGraphics);
        // Once loadAssets has finished, this Background has no image and colour clearing disabled,
        // so clear resets depth only and the 2D backdrop stays.
        GameCanvasBase.graphics3D.clear(GameCanvasBase.background);

        if (state == 6) {
            // Locked car: the texture blending depends on the mode
            if (carIndex - 1 > Progress.unlockedCars - 1) {
                // For a locked car (carIndex above unlockedCars), child 0 of the car group is cast
                // to Mesh and the texture of its first appearance gets one blending mode outside
                // quick race and another in quick race.
                Appearance app = ((Mesh) carModels[carIndex - 1].getChild(0)).getAppearance(0);
                Texture2D tex = app.getTexture(0);

                if (!GameState.quickRace) {
                    tex.setBlending(225);
                } else {
                    tex.setBlending(228);
                }

                app.setTexture(0, tex);
            }

            // Rotate car transform and render
            carTransforms[carIndex - 1].postRotate(5.0F, 0.0F, 1.0F, 0.0F);
            // Each draw turns the current car 5 degrees about Y, so a full turn takes 72 frames;
            // the other cars' transforms keep their angles until loadAssets recreates them.
            GameCanvasBase.graphics3D.render(carModels[carIndex - 1], carTransforms[carIndex - 1]);
        }

        // releaseTarget pairs with bindTarget above, and it must happen before the buffer is drawn
        // on with plain Graphics calls again.
        GameCanvasBase.graphics3D.releaseTarget();
    }

    // =========================================================
    // Strip drawing helpers
    // =========================================================

    private void drawHighlight(int x, int y, int width) {
        // While spinning each call adds 90 degrees; the fourth call reaches 360, which clears
        // spinning and resets the angle to 0.
        if (spinning) spinAngle += 360.0F / 4;
        if (spinAngle >= 360.0F) {
            spinning = false;
            spinAngle = 0.0F;
        }

        // Over one spin the offsets are sin 90 gives +5, sin 180 gives 0, sin 270 gives -5, then 0
        // after the reset, so the strip moves down, back, up and back.
        float bob = 5.0F * (float) Math.sin(spinAngle / 180.0F * (float) Math.PI);

        drawStrip(x, (int) (y + bob), width);
    }

    private void drawStrip(int x, int y, int width) {
        // The strip starts 8 pixels left of x. The middle tile count is (width - cap width) / tile
        // width rounded down, and the mirrored cap goes at x + width - 15 wherever the tiles end;
        // width 90 with a 10-pixel cap and 4-pixel tiles gives 20 tiles.
        GameCanvasBase.bufferGraphics.drawImage(stripStart, x - 8, y, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < (width - stripStart.getWidth()) / stripTile.getWidth(); i++) {
            GameCanvasBase.bufferGraphics.drawImage(stripTile, x - 8 + stripStart.getWidth() + i * stripTile.getWidth(),
                    y, Graphics.LEFT | Graphics.TOP);
        }
        GameCanvasBase.bufferGraphics.drawRegion(stripStart, 0, 0, stripStart.getWidth(), stripStart.getHeight(),
                Sprite.TRANS_ROT180, x + width - 15, y, Graphics.LEFT | Graphics.TOP);
    }

    private void drawHeadingBar(int index, int x, int y) {
        GameCanvasBase.bufferGraphics.drawImage(headingStrip, x, y, Graphics.LEFT | Graphics.TOP);
        // The bar grows with the title: width/2 slices of two pixels follow the 13-pixel left cap,
        // then the rotated cap closes it. A 75-pixel title gives 37 slices (74 pixels), with the
        // right cap at x + 87.
        int width = GameCanvasBase.titleFont.getLineWidth(index);
        int tiles = width / 2;
        for (int i = 0; i < tiles; i++) {
            GameCanvasBase.bufferGraphics.drawRegion(headingTile, 0, 0, 2, 22, Sprite.TRANS_NONE,
                    x + 13 + i * 2, y, Graphics.LEFT | Graphics.TOP);
        }
        GameCanvasBase.bufferGraphics.drawRegion(headingStrip, 0, 0, 13, 22, Sprite.TRANS_ROT180,
                x + 13 + tiles * 2, y, Graphics.LEFT | Graphics.TOP);
    }

    // =========================================================
    // Main menu render
    // =========================================================

    public final void drawHud() {
        // The car screen keeps what draw put into the buffer, so the menu backdrop is skipped
        // there.
        if (state != 6) {
            GameCanvasBase.bufferGraphics.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }

        if (itemCount > 0) {
            for (int i = 0; i < itemCount; i++) {
                if (selectedIndex == i) {
                    // drawStrip shifts left by 8, so the strip starts at itemX - 1, nine pixels
                    // before the text at itemX + 8, and spans the text width.
                    drawHighlight(itemX[i] + 7, itemY[i] - 2,
                            GameCanvasBase.textFont.getLineWidth(itemIds[i]));
                }
                GameCanvasBase.textFont.drawLine(itemIds[i], itemX[i] + 8, itemY[i]);
            }
        }

        switch (state) {
            case 2: {
                // Each heading bar starts 13 pixels, the cap width, left of a centred title width;
                // the title itself is drawn at y 19, three pixels above the bar at y 22.
                int barX = (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(0) >> 1) - 13;
                drawHeadingBar(0, barX, 22);
                GameCanvasBase.titleFont.drawLine(0,
                        (GameState.screenWidth >> 1)
                                - ((headingStrip.getWidth() >> 1)
                                + (GameCanvasBase.titleFont.getLineWidth(0) >> 1) - 6),
                        19);

                GameCanvasBase.bufferGraphics.setColor(0xFFFF00);
                // Volume frame is 100x15 at w/2 + w/16, level with the first item; the green fill
                // is Volume.level - 1 wide inside the one-pixel border, so level 100 fills 99
                // pixels and level 0 gives width -1, which MIDP fillRect draws as nothing.
                GameCanvasBase.bufferGraphics.drawRect(
                        (GameState.screenWidth >> 1) + (GameState.screenWidth >> 4),
                        itemY[0] - 2, 100, 15);

                GameCanvasBase.bufferGraphics.setColor(0x528210);
                GameCanvasBase.bufferGraphics.fillRect(
                        (GameState.screenWidth >> 1) + (GameState.screenWidth >> 4) + 1,
                        itemY[0] - 1,
                        Volume.level - 1, 14);

                GameCanvasBase.bufferGraphics.setColor(0xFFFF00);
                GameCanvasBase.bufferGraphics.drawRect(
                        (GameState.screenWidth >> 1) + (GameState.screenWidth >> 4),
                        itemY[1] - 2, 100, 15);

                GameCanvasBase.bufferGraphics.setColor(0x528210);
                // Vibration uses level * 10 - 1, mapping 0..10 onto the same 100-pixel frame;
                // level 4 fills 39 pixels.
                GameCanvasBase.bufferGraphics.fillRect(
                        (GameState.screenWidth >> 1) + (GameState.screenWidth >> 4) + 1,
                        itemY[1] - 1,
                        MainMIDlet.vibrationLevel * 10 - 1, 14);

                for (int i = 0; i < 5; i++) {
                    // Draws the text line whose id equals languageIndex, the same line the state 8
                    // list uses for that language, to the right of the language item.
                    GameCanvasBase.textFont.drawLine(languageIndex,
                            (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3),
                            (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 10);
                }

                if (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2) {
                    GameCanvasBase.bufferGraphics.setColor(0xFFFF00);
                    // With steps of 33, the arrows show at 33..198 (six frames) and hide from 231
                    // until the value passes 400, where 429 becomes 29, giving roughly six frames
                    // on and seven off.
                    blinkPhase += 33;
                    if (blinkPhase < 200) {
                        GameCanvasBase.bufferGraphics.fillTriangle(
                                (GameState.screenWidth >> 1) + 30, GameState.screenHeight - 10,
                                (GameState.screenWidth >> 1) + 20, GameState.screenHeight - 15,
                                (GameState.screenWidth >> 1) + 20, GameState.screenHeight - 5);
                        GameCanvasBase.bufferGraphics.fillTriangle(
                                (GameState.screenWidth >> 1) - 30, GameState.screenHeight - 10,
                                (GameState.screenWidth >> 1) - 20, GameState.screenHeight - 15,
                                (GameState.screenWidth >> 1) - 20, GameState.screenHeight - 5);
                    } else if (blinkPhase > 400) {
                        blinkPhase -= 400;
                    }
                }
                break;
            }

            case 3: {
                int barX = (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(1) >> 1) - 13;
                drawHeadingBar(1, barX, 22);
                GameCanvasBase.titleFont.drawLine(1,
                        (GameState.screenWidth >> 1)
                                - ((headingStrip.getWidth() >> 1)
                                + (GameCanvasBase.titleFont.getLineWidth(1) >> 1) - 6),
                        19);

                // drawPaged draws text 59 from scrollLines onward within the given x, y and limit
                // and returns whether the end is on screen; update reads that flag on the next
                // frame to stop further scrolling down.
                atTextEnd = GameCanvasBase.textFont.drawPaged(59,
                        GameState.screenWidth >> 4,
                        (GameState.screenHeight >> 3) + 20,
                        GameState.screenHeight - (GameState.screenHeight >> 3) - 20,
                        scrollLines);

                // The up arrow appears once the text is scrolled and the down arrow while more
                // text remains; both reuse downImage with different rotations.
                if (scrollLines != 0) {
                    GameCanvasBase.bufferGraphics.drawRegion(downImage, 0, 0,
                            downImage.getWidth(), downImage.getHeight(),
                            Sprite.TRANS_ROT270,
                            (GameState.screenWidth >> 1) - (downImage.getWidth() >> 1) - 14,
                            GameState.screenHeight - downImage.getHeight() - 3,
                            Graphics.LEFT | Graphics.TOP);
                }
                if (!atTextEnd) {
                    GameCanvasBase.bufferGraphics.drawRegion(downImage, 0, 0,
                            downImage.getWidth(), downImage.getHeight(),
                            Sprite.TRANS_MIRROR_ROT270,
                            (GameState.screenWidth >> 1) + 5,
                            GameState.screenHeight - downImage.getHeight() - 3,
                            Graphics.LEFT | Graphics.TOP);
                }
                break;
            }

            case 4: {
                int barX = (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(2) >> 1) - 13;
                drawHeadingBar(2, barX, 22);
                GameCanvasBase.titleFont.drawLine(2,
                        (GameState.screenWidth >> 1)
                                - ((headingStrip.getWidth() >> 1)
                                + (GameCanvasBase.titleFont.getLineWidth(2) >> 1) - 6),
                        19);
                // Six centred lines, ids 29..34, 25 pixels apart starting a quarter of the way
                // down the screen.
                for (int i = 0; i < 6; i++) {
                    GameCanvasBase.textFont.drawLine(29 + i,
                            (GameState.screenWidth >> 1) - (GameCanvasBase.textFont.getLineWidth(29 + i) >> 1),
                            (GameState.screenHeight >> 2) + i * 25);
                }
                break;
            }

            case 5:
                GameCanvasBase.textFont.drawLine(18,
                        (GameState.screenWidth >> 1) - (GameCanvasBase.textFont.getLineWidth(18) >> 1),
                        (GameState.screenHeight >> 1) - 8);
                break;

            case 6: {
                // Car selection screen
                GameCanvasBase.bufferGraphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameCanvasBase.bufferGraphics.setColor(0xFFFFFF);

                int barX = (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(3) >> 1) - 13;
                drawHeadingBar(3, barX, 22);
                GameCanvasBase.titleFont.drawLine(3,
                        (GameState.screenWidth >> 1)
                                - ((headingStrip.getWidth() >> 1)
                                + (GameCanvasBase.titleFont.getLineWidth(3) >> 1) - 6),
                        19);

                // Left arrow
                GameCanvasBase.bufferGraphics.drawRegion(downImage, 0, 0,
                        downImage.getWidth(), downImage.getHeight(),
                        Sprite.TRANS_ROT180,
                        0, (GameState.screenHeight >> 1) + downImage.getHeight(),
                        Graphics.LEFT | Graphics.TOP);
                // Right arrow
                GameCanvasBase.bufferGraphics.drawRegion(downImage, 0, 0,
                        downImage.getWidth(), downImage.getHeight(),
                        Sprite.TRANS_NONE,
                        GameState.screenWidth - downImage.getWidth(),
                                (GameState.screenHeight >> 1) + downImage.getHeight(),
                        Graphics.LEFT | Graphics.TOP);

                // Car stats: one row per property
                for (int i = 0; i < 3; i++) {
                    // One row per text id 22..24, each with a bar frame at w/2 + w/8 + 5, rows 25
                    // pixels apart from a quarter of the screen height.
                    GameCanvasBase.textFont.drawLine(22 + i,
                            GameState.screenWidth >> 3,
                            (GameState.screenHeight >> 2) + i * 25);
                    // Property bar frame
                    GameCanvasBase.bufferGraphics.drawImage(carProperties,
                            (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5,
                            (GameState.screenHeight >> 2) + i * 25 + 5,
                            Graphics.LEFT | Graphics.TOP);
                }
                // Fill bars with red (stats visualization)
                GameCanvasBase.bufferGraphics.setColor(0xFF0000);
                // Bar lengths for the three rows: car 1 25/25/25, car 2 75/50/25, car 3 50/75/75,
                // car 4 99/75/99; each bar is 4 pixels high and starts one pixel inside its frame.
                switch (carIndex) {
                    case 1:
                        for (int i = 0; i < 3; i++)
                            GameCanvasBase.bufferGraphics.fillRect(
                                    (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                    (GameState.screenHeight >> 2) + i * 25 + 6,
                                    25, 4);
                        break;
                    case 2:
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 0 + 6,
                                75, 4);
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 25 + 6,
                                50, 4);
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 50 + 6,
                                25, 4);
                        break;
                    case 3:
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 0 + 6,
                                50, 4);
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 25 + 6,
                                75, 4);
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 50 + 6,
                                75, 4);
                        break;
                    case 4:
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 0 + 6,
                                99, 4);
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 25 + 6,
                                75, 4);
                        GameCanvasBase.bufferGraphics.fillRect(
                                (GameState.screenWidth >> 1) + (GameState.screenWidth >> 3) + 5 + 1,
                                (GameState.screenHeight >> 2) + 50 + 6,
                                99, 4);
                        break;
                }
                // Lock or ok button
                if (!GameState.quickRace) {
                    // Outside quick race, a car above Progress.unlockedCars shows the lock instead
                    // of the OK strip, matching update's refusal to confirm it.
                    if (carIndex > Progress.unlockedCars) {
                        // Locked car
                        GameCanvasBase.bufferGraphics.drawImage(lockImage,
                                (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1),
                                (GameState.screenHeight >> 1) + lockImage.getHeight(),
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        GameCanvasBase.bufferGraphics.drawImage(stripImage,
                                GameState.screenWidth - stripImage.getWidth(),
                                GameState.screenHeight - stripImage.getHeight(),
                                Graphics.LEFT | Graphics.TOP);
                        GameCanvasBase.bufferGraphics.drawImage(okImage,
                                GameState.screenWidth - okImage.getWidth() - 7,
                                GameState.screenHeight - okImage.getHeight() - 2,
                                Graphics.LEFT | Graphics.TOP);
                    }
                } else {
                    // Quick race: the track follows from the car
                    switch (carIndex) {
                        // Quick race fixes the track per car: car 1 gives track 1, car 2 track 5,
                        // car 3 track 10, car 4 track 11. This runs on each car-screen render, and
                        // the race info confirmation later passes trackNumber on through
                        // applyTrackSettings.
                        case 1: trackNumber = 1; break;
                        case 2: trackNumber = 5; break;
                        case 3: trackNumber = 10; break;
                        case 4: trackNumber = 11; break;
                    }
                    GameCanvasBase.bufferGraphics.drawImage(stripImage,
                            GameState.screenWidth - stripImage.getWidth(),
                            GameState.screenHeight - stripImage.getHeight(),
                            Graphics.LEFT | Graphics.TOP);
                    GameCanvasBase.bufferGraphics.drawImage(okImage,
                            GameState.screenWidth - okImage.getWidth() - 7,
                            GameState.screenHeight - okImage.getHeight() - 2,
                            Graphics.LEFT | Graphics.TOP);
                }
                break;
            }

            case 7: {
                // Track selection with green frame, track previews and trophy
                int barX = (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(4) >> 1) - 13;
                drawHeadingBar(4, barX, 22);
                GameCanvasBase.titleFont.drawLine(4,
                        (GameState.screenWidth >> 1)
                                - ((headingStrip.getWidth() >> 1)
                                + (GameCanvasBase.titleFont.getLineWidth(4) >> 1) - 6),
                        19);

                if (!GameState.quickRace) {
                    // Green border rect with track preview
                    GameCanvasBase.bufferGraphics.setColor(0, 255, 0);
                    // The green frame is two preview widths wide, centred on the screen from w/2 -
                    // (width - 1) at y 54.
                    GameCanvasBase.bufferGraphics.drawRect(
                            (GameState.screenWidth >> 1) - (trackImages[0].getWidth() - 1), 54,
                            trackImages[0].getWidth() * 2 + 1,
                            trackImages[0].getHeight() + 1);

                    // Side arrows
                    GameCanvasBase.bufferGraphics.drawRegion(downImage, 0, 0,
                            downImage.getWidth(), downImage.getHeight(),
                            Sprite.TRANS_ROT180,
                            0, (GameState.screenHeight >> 1) - 10,
                            Graphics.LEFT | Graphics.TOP);
                    GameCanvasBase.bufferGraphics.drawRegion(downImage, 0, 0,
                            downImage.getWidth(), downImage.getHeight(),
                            Sprite.TRANS_NONE,
                            GameState.screenWidth - downImage.getWidth(),
                            (GameState.screenHeight >> 1) - 10,
                            Graphics.LEFT | Graphics.TOP);

                    // Track images: previous (left), next (right), current (center)
                    GameCanvasBase.bufferGraphics.drawImage(trackImages[wrapTrack(trackNumber - 1) - 1],
                            (GameState.screenWidth >> 1) - (trackImages[0].getWidth() - 2), 55,
                            Graphics.LEFT | Graphics.TOP);
                    // The left neighbour above and this right one wrap through wrapTrack: for
                    // track 1 they are tracks 12 and 2, array indices 11 and 1.
                    GameCanvasBase.bufferGraphics.drawImage(trackImages[wrapTrack(trackNumber + 1) - 1],
                            GameState.screenWidth >> 1, 55,
                            Graphics.LEFT | Graphics.TOP);
                    // Drawn after both neighbours so the current preview overlaps them; the
                    // overlay image then starts at the left neighbour's x.
                    GameCanvasBase.bufferGraphics.drawImage(trackImages[wrapTrack(trackNumber) - 1],
                            (GameState.screenWidth >> 1) - (trackImages[0].getWidth() >> 1) + 2, 55,
                            Graphics.LEFT | Graphics.TOP);
                    GameCanvasBase.bufferGraphics.drawImage(trackTransparency,
                            (GameState.screenWidth >> 1) - (trackImages[0].getWidth() - 2), 55,
                            Graphics.LEFT | Graphics.TOP);

                    // Trophy display
                    if (Progress.trophies[trackNumber - 1] == 0) {
                        // The trophy is drawn 24 pixels left of centre below the preview; a stored
                        // value other than 0..3 draws none.
                        GameCanvasBase.bufferGraphics.drawImage(cupImage,
                                (GameState.screenWidth >> 1) - 24,
                                (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 10,
                                Graphics.LEFT | Graphics.TOP);
                    } else if (Progress.trophies[trackNumber - 1] == 1) {
                        GameCanvasBase.bufferGraphics.drawImage(silverCupImage,
                                (GameState.screenWidth >> 1) - 24,
                                (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 10,
                                Graphics.LEFT | Graphics.TOP);
                    } else if (Progress.trophies[trackNumber - 1] == 2) {
                        GameCanvasBase.bufferGraphics.drawImage(bronzeCupImage,
                                (GameState.screenWidth >> 1) - 24,
                                (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 10,
                                Graphics.LEFT | Graphics.TOP);
                    } else if (Progress.trophies[trackNumber - 1] == 3) {
                        GameCanvasBase.bufferGraphics.drawImage(goldCupImage,
                                (GameState.screenWidth >> 1) - 24,
                                (GameState.screenHeight >> 1) + (GameState.screenHeight >> 3) + 10,
                                Graphics.LEFT | Graphics.TOP);
                    }

                    // Lock or ok
                    if (trackNumber > Progress.unlockedTracks) {
                        // A track above Progress.unlockedTracks shows the lock at y 80 and no OK
                        // strip, matching update's refusal to confirm it.
                        GameCanvasBase.bufferGraphics.drawImage(lockImage,
                                (GameState.screenWidth >> 1) - (lockImage.getWidth() >> 1),
                                80, Graphics.LEFT | Graphics.TOP);
                    } else {
                        GameCanvasBase.bufferGraphics.drawImage(stripImage,
                                GameState.screenWidth - stripImage.getWidth(),
                                GameState.screenHeight - stripImage.getHeight(),
                                Graphics.LEFT | Graphics.TOP);
                        GameCanvasBase.bufferGraphics.drawImage(okImage,
                                GameState.screenWidth - okImage.getWidth() - 7,
                                GameState.screenHeight - okImage.getHeight() - 2,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                break;
            }

            case 8: {
                int barX = (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(5) >> 1) - 13;
                // Heading for the language list; the list itself comes from the common item loop
                // above.
                drawHeadingBar(5, barX, 22);
                GameCanvasBase.titleFont.drawLine(5,
                        (GameState.screenWidth >> 1)
                                - ((headingStrip.getWidth() >> 1)
                                + (GameCanvasBase.titleFont.getLineWidth(5) >> 1) - 6),
                        19);
                break;
            }

            case 9: {
                // Race info screen: heading and description depend on the track
                drawHeadingBar(7, (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(7) >> 1) - 13, 22);
                // Tracks 1, 2, 3, 7, 9 and 11 are those applyTrackSettings sends to race screen 3;
                // the rest, which use race screen 4, take this branch.
                if (trackNumber != 1 && trackNumber != 2 && trackNumber != 3
                        && trackNumber != 7 && trackNumber != 9 && trackNumber != 11) {
                    // Heading 8, description 47 and three time values
                    drawHeadingBar(8, (GameState.screenWidth >> 1) - (GameCanvasBase.titleFont.getLineWidth(8) >> 1) - 13, 22);
                    GameCanvasBase.titleFont.drawLine(8,
                            (GameState.screenWidth >> 1) - ((headingStrip.getWidth() >> 1) + (GameCanvasBase.titleFont.getLineWidth(8) >> 1) - 6), 19);

                    GameCanvasBase.textFont.drawPaged(47, GameState.screenWidth >> 4, (GameState.screenHeight >> 2) + 20,
                            GameState.screenHeight - (GameState.screenHeight >> 3), scrollLines);
                    // The three values sit at w - w/4 in 25-pixel rows whose last one is 25 pixels
                    // above the measured bottom of text 47. With screenHeight 320 and a text
                    // height of 150, the rows are at 155, 180 and 205.
                    int timedTextHeight = GameCanvasBase.textFont.measureHeight(47, GameState.screenWidth >> 4);
                    switch (trackNumber) {
                        case 4:
                            GameCanvasBase.textFont.drawTime(33000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 75));
                            GameCanvasBase.textFont.drawTime(39000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 50));
                            GameCanvasBase.textFont.drawTime(57000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 25));
                            break;
                        case 5:
                            GameCanvasBase.textFont.drawTime(37000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 75));
                            GameCanvasBase.textFont.drawTime(29000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 50));
                            GameCanvasBase.textFont.drawTime(49000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 25));
                            break;
                        case 6:
                            GameCanvasBase.textFont.drawTime(29000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 75));
                            GameCanvasBase.textFont.drawTime(38000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 50));
                            GameCanvasBase.textFont.drawTime(33000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 25));
                            break;
                        case 8:
                            GameCanvasBase.textFont.drawTime(34000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 75));
                            GameCanvasBase.textFont.drawTime(31000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 50));
                            GameCanvasBase.textFont.drawTime(42000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 25));
                            break;
                        case 10:
                            GameCanvasBase.textFont.drawTime(32000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 75));
                            GameCanvasBase.textFont.drawTime(36000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 50));
                            GameCanvasBase.textFont.drawTime(60000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 25));
                            break;
                        case 12:
                            GameCanvasBase.textFont.drawTime(38000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 75));
                            GameCanvasBase.textFont.drawTime(30000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 50));
                            GameCanvasBase.textFont.drawTime(50000, GameState.screenWidth - (GameState.screenWidth >> 2),
                                    (GameState.screenHeight >> 2) + 20 + (timedTextHeight - 25));
                            break;
                        default:
                            break;
                    }
                    // This break ends the whole state 9 case, so the heading 7 text below is drawn
                    // only for the other six tracks.
                    break;
                }
                // Heading 7, description 46 and one numbered text
                GameCanvasBase.titleFont.drawLine(7,
                        (GameState.screenWidth >> 1) - ((headingStrip.getWidth() >> 1) + (GameCanvasBase.titleFont.getLineWidth(7) >> 1) - 6), 19);
                GameCanvasBase.textFont.drawPaged(46, GameState.screenWidth >> 4, (GameState.screenHeight >> 2) + 20,
                        GameState.screenHeight - (GameState.screenHeight >> 3), scrollLines);
                // The single drawNumberPairs call is placed 18 pixels above the measured bottom of
                // text 46, at the same x as the times of the other branch.
                int textHeight = GameCanvasBase.textFont.measureHeight(46, GameState.screenWidth >> 4);
                switch (trackNumber) {
                    case 1:
                        GameCanvasBase.textFont.drawNumberPairs(1, 34, GameState.screenWidth - (GameState.screenWidth >> 2),
                                (GameState.screenHeight >> 2) + 20 + (textHeight - 18));
                        break;
                    case 2:
                        GameCanvasBase.textFont.drawNumberPairs(1, 46, GameState.screenWidth - (GameState.screenWidth >> 2),
                                (GameState.screenHeight >> 2) + 20 + (textHeight - 18));
                        break;
                    case 3:
                        GameCanvasBase.textFont.drawNumberPairs(1, 46, GameState.screenWidth - (GameState.screenWidth >> 2),
                                (GameState.screenHeight >> 2) + 20 + (textHeight - 18));
                        break;
                    case 7:
                        GameCanvasBase.textFont.drawNumberPairs(1, 45, GameState.screenWidth - (GameState.screenWidth >> 2),
                                (GameState.screenHeight >> 2) + 20 + (textHeight - 18));
                        break;
                    case 9:
                        GameCanvasBase.textFont.drawNumberPairs(1, 34, GameState.screenWidth - (GameState.screenWidth >> 2),
                                (GameState.screenHeight >> 2) + 20 + (textHeight - 18));
                        break;
                    case 11:
                        GameCanvasBase.textFont.drawNumberPairs(1, 43, GameState.screenWidth - (GameState.screenWidth >> 2),
                                (GameState.screenHeight >> 2) + 20 + (textHeight - 18));
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }

        // Bottom-left back button bar
        if (state != 0) {
            // Every screen except the main menu gets the mirrored strip with the back icon, the
            // icon centred vertically on the strip at bottom left.
            GameCanvasBase.bufferGraphics.drawRegion(stripImage, 0, 0,
                    stripImage.getWidth(), stripImage.getHeight(),
                    Sprite.TRANS_MIRROR, 0,
                    GameState.screenHeight - stripImage.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
            GameCanvasBase.bufferGraphics.drawImage(backImage, 7,
                    GameState.screenHeight - (stripImage.getHeight() >> 1) - (backImage.getHeight() >> 1),
                    Graphics.LEFT | Graphics.TOP);
        }

        // Bottom-right OK button bar (not in mode 2, 3, 4, 6, 7)
        if (state != 2 && state != 3 && state != 4
                && state != 6 && state != 7) {
            // States 0, 1, 5, 8 and 9 always get the OK strip; the car and track screens draw
            // their own only for selectable entries, and states 2, 3 and 4 have none.
            GameCanvasBase.bufferGraphics.drawImage(stripImage,
                    GameState.screenWidth - stripImage.getWidth(),
                    GameState.screenHeight - stripImage.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
            GameCanvasBase.bufferGraphics.drawImage(okImage,
                    GameState.screenWidth - okImage.getWidth() - 7,
                    GameState.screenHeight - okImage.getHeight() - 2,
                    Graphics.LEFT | Graphics.TOP);
        }

        // Blit the offscreen image to the screen, rotated by 90 degrees
        GameCanvasBase.screenGraphics.drawRegion(GameCanvasBase.bufferImage, 0, 0,
                GameCanvasBase.bufferImage.getWidth(), GameCanvasBase.bufferImage.getHeight(),
                Sprite.TRANS_ROT90, 0, 0,
                Graphics.LEFT | Graphics.TOP);
    }

    // =========================================================
    // Resource management
    // =========================================================

    public final void loadAssets() {
        // With no background image, Graphics3D.clear in draw paints nothing over the garage
        // backdrop.
        GameCanvasBase.background.setImage(null);
        blinkPhase = 0;
        // Six slots, the length of the main menu list; update writes its rebuilt list into these
        // arrays, so they must exist before the first update.
        itemY = new int[6];
        itemX = new int[6];
        itemIds = new int[6];

        // Set up initial item list based on current mode
        if (state == 0) {
            // Only states 0, 1, 6 and 7 set pendingState here; for any other state the value
            // already in pendingState stays in effect.
            itemCount = 6;
            // Setting pendingState makes the first update call fill in the item list and
            // positions for the current state.
            pendingState = 0;
        } else if (state == 1) {
            itemCount = 2;
            pendingState = 1;
        } else if (state == 6) {
            // Car selection screen
            itemCount = 0;
            pendingState = 6;
        } else if (state == 7) {
            // Track selection screen
            itemCount = 0;
            pendingState = 7;
        }
        selectedIndex = 0;

        itemEnabled = new boolean[]{true, true, true, true};

        carIndex = 1;
        // Track selection opens on the highest unlocked track.
        trackNumber = Progress.unlockedTracks;

        carTransforms = new Transform[4];
        for (int i = 0; i < carTransforms.length; i++) {
            carTransforms[i] = new Transform();
            // Every car sits 20 units along z; draw's per-frame rotation builds up on these
            // transforms, so recreating them here starts all cars from the same angle.
            carTransforms[i].postTranslate(0, 0, 20.0F);
        }

        // Camera setup for car preview
        GameCanvasBase.camera.setPosition(0.0F, 10, 45);
        // The camera is placed at (0, 10, 45) and aimed at (0, 15, 0) with Y up; the eye point
        // given to lookAt is read back from the camera's matrix after setPosition.
        GameCanvasBase.camera.lookAt(
                GameCanvasBase.camera.matrixValue(3), GameCanvasBase.camera.matrixValue(7), GameCanvasBase.camera.matrixValue(11),
                0.0F, 15, 0.0F,
                0.0F, 1, 0.0F);

        // A failing load prints its trace and skips every later load in this block, leaving those
        // fields as they were (null after onHide), and colour clearing stays enabled.
        try {
            // Load UI assets
            backImage = Image.createImage("/7s_back.png");
            downImage = Image.createImage("/7s_down.png");
            stripStart = Image.createImage("/7s_Strip1.png");
            stripTile = Image.createImage("/7s_Strip2.png");
            stripImage = Image.createImage("/7s_Strip.png");
            headingStrip = Image.createImage("/7s_HeadingStrip.png");
            headingTile = Image.createImage("/7s_HeadingStrip1.png");
            carProperties = Image.createImage("/7s_carProperties.png");
            menuBackground = Image.createImage("/7s_MenuBG.png");
            trackTransparency = Image.createImage("/trackTrans.png");
            okImage = Image.createImage("/7s_ok.png");
            goldCupImage = Image.createImage("/7s_GoldCup.png");
            silverCupImage = Image.createImage("/7s_SilverCup.png");
            bronzeCupImage = Image.createImage("/7s_BronzeCup.png");
            cupImage = Image.createImage("/7s_Cup.png");

            // Load track preview images
            trackImages = new Image[12];
            for (int i = 0; i < trackImages.length; i++) {
                // Paths /tracks/trackImg_1.png to /tracks/trackImg_12.png fill indices 0..11.
                trackImages[i] = Image.createImage(
                        new StringBuffer().append("/tracks/trackImg_").append(i + 1).append(".png").toString());
            }

            // Load 3D models
            if (carModels == null) {
                // Models load only when carModels is null; onHide sets it to null, so each return
                // to this screen loads them again.
                carModels = new Group[4];
                carModels[0] = (Group) ModelLoader.load("/car1.m3g");
                carModels[1] = (Group) ModelLoader.load("/car2.m3g");
                carModels[2] = (Group) ModelLoader.load("/car3.m3g");
                carModels[3] = (Group) ModelLoader.load("/car4.m3g");
            }

            lockImage = Image.createImage("/7s_lock.png");
            garageImage = Image.createImage("/7s_Garrage.png");

            // Reached only when all loads above succeeded; from here clear in draw resets depth
            // without erasing the backdrop.
            GameCanvasBase.background.setColorClearEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Music management
        if (Volume.soundOn) {
            // On the first start with sound on, volume is forced to 100 and the flag is cleared,
            // so later visits keep the level set in options.
            if (GameState.soundPlayer.firstStart) {
                Volume.level = 100;
                GameState.soundPlayer.firstStart = false;
            }
            GameState.soundPlayer.play();
        }
    }

    public final void onHide() {
        // Dropping these references lets the images and models be collected while the screen is
        // hidden; loadAssets recreates them, so it must run before draw or drawHud are used again.
        downImage = null;
        backImage = null;

        if (carModels != null) {
            carModels = null;
        }

        if (carTransforms != null) {
            carTransforms = null;
        }

        stripImage = null;
        stripStart = null;
        stripTile = null;
        headingStrip = null;
        headingTile = null;
        carProperties = null;
        menuBackground = null;

        GameCanvasBase.background.setImage(null);

        trackImages = null;
        trackTransparency = null;
        okImage = null;
        goldCupImage = null;
        silverCupImage = null;
        bronzeCupImage = null;
        cupImage = null;
        garageImage = null;
    }

    // =========================================================
    // Helpers for track switch and track state
    // =========================================================

    private void applyTrackSettings() {
        // Maps track 1..12 to a map index, race screen 3 or 4, and firstTrackSet (true for tracks
        // 1..6, false for 7..12). A number outside 1..12 only sets GameState.trackNumber and
        // leaves the other fields as they were.
        GameState.trackNumber = trackNumber;
        switch (trackNumber) {
            case 1:
                GameState.mapIndex = 0;
                GameState.raceScreen = 3;
                GameState.firstTrackSet = true;
                break;
            case 2:
                GameState.mapIndex = 4;
                GameState.raceScreen = 3;
                GameState.firstTrackSet = true;
                break;
            case 3:
                GameState.mapIndex = 1;
                GameState.raceScreen = 3;
                GameState.firstTrackSet = true;
                break;
            case 4:
                GameState.mapIndex = 3;
                GameState.raceScreen = 4;
                GameState.firstTrackSet = true;
                break;
            case 5:
                GameState.mapIndex = 2;
                GameState.raceScreen = 4;
                GameState.firstTrackSet = true;
                break;
            case 6:
                GameState.mapIndex = 5;
                GameState.raceScreen = 4;
                GameState.firstTrackSet = true;
                break;
            case 7:
                GameState.mapIndex = 7;
                GameState.raceScreen = 3;
                GameState.firstTrackSet = false;
                break;
            case 8:
                GameState.mapIndex = 10;
                GameState.raceScreen = 4;
                GameState.firstTrackSet = false;
                break;
            case 9:
                GameState.mapIndex = 6;
                GameState.raceScreen = 3;
                GameState.firstTrackSet = false;
                break;
            case 10:
                GameState.mapIndex = 9;
                GameState.raceScreen = 4;
                GameState.firstTrackSet = false;
                break;
            case 11:
                GameState.mapIndex = 11;
                GameState.raceScreen = 3;
                GameState.firstTrackSet = false;
                break;
            case 12:
                GameState.mapIndex = 8;
                GameState.raceScreen = 4;
                GameState.firstTrackSet = false;
                break;
        }
    }

    private static int wrapTrack(int t) {
        // Any value below 1 becomes 12 and any above 12 becomes 1, which fits the one-step
        // neighbours used in drawHud: 0 gives 12, 13 gives 1, and values in range pass through.
        if (t < 1) t = 12;
        else if (t > 12) t = 1;
        return t;
    }
}
