/*
 * Drives the game from one canvas: step advances a state machine that sets up shared globals,
 * swaps scenes through a loading screen, runs the active scene's frame or shows a pause screen,
 * then flushes the canvas. Key and pointer callbacks write bit masks into shared fields. keyState
 * holds the keys currently down. pendingKeys collects presses and becomes savedKeyState at the
 * start of each running frame, so scenes see both held keys and fresh presses. Pointer coordinates
 * are turned to match the rotated back buffer, taps in the two bottom corners act as keys, and
 * drags in scenes with id below 3 become direction keys. From construction the states run 5, 4, 2,
 * 6, then 0, and requestScene restarts the chain at 1.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Graphics3D;

public final class KeyInput extends GameCanvas {

    public static MainMIDlet midlet;
    private GameCanvasBase scene;
    private LoadingScreen sceneLoader;
    /**
     * Level state: a bit is set on press and cleared on release of its key.
     */
    public static int keyState = 0;
    /**
     * Edge state: presses collected since the previous running frame, read by scenes during that
     * frame.
     */
    public static int savedKeyState = 0;
    public static int lastKey = 0;
    /**
     * Press bits are only ever OR'd in here, never removed on release, so a tap shorter than one
     * frame still reaches savedKeyState.
     */
    private int pendingKeys = 0;
    /**
     * 0 runs the scene, 1 tears down the old scene, 2 loads the new one, 3 is the pause screen, 4
     * builds globals, 5 waits one step, 6 finishes a load.
     */
    public int state;
    private int sceneId = 0;
    /**
     * Press point in buffer coordinates, and the anchor that drag angles are measured from; -1
     * means no anchor.
     */
    public static int touchX = -1;
    public static int touchY = -1;
    public int lastX = -1;
    public int lastY = -1;
    /**
     * Drag direction in degrees, between -180 and 180. pointerReleased sets it to 400, which falls
     * outside every range tested.
     */
    public static float dragAngle = 0f;
    public static boolean touchEnabled = false;
    /**
     * Size of the two soft-key regions in the bottom-left and bottom-right corners of the buffer.
     */
    private int buttonWidth = 60;
    private int buttonHeight = 30;

    public KeyInput(MainMIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        try {
            // The buffer is landscape (canvas height by canvas width) and is copied to the screen
            // rotated by transform 5, Sprite.TRANS_ROT90. A failure here is swallowed, and every
            // later bufferImage.getGraphics() depends on this image.
            GameCanvasBase.bufferImage = Image.createImage(getHeight(), getWidth());
        } catch (Exception e) {
        }
        KeyInput.midlet = midlet;
        // Starting at 5 delays the heavy setup in state 4 by one step, and that step still
        // flushes.
        this.state = 5;
        this.sceneId = 0;
    }

    /**
     * Only records the request. The next step calls tear down the old scene (1), load the new one
     * (2), then resume (6, 0).
     */
    public final void requestScene(int sceneId) {
        this.sceneId = sceneId;
        this.state = 1;
    }

    /**
     * An id with no case (2, or above 6) leaves the previous scene in place, and step then reloads
     * that scene's assets.
     */
    private void createScene() {
        switch (this.sceneId) {
            case 0:
                this.scene = new TitleScene();
                break;
            case 1:
                this.scene = new CarMenuScreen();
                break;
            case 3:
                this.scene = new ResultScene();
                break;
            case 4:
                this.scene = new RaceScene();
                break;
            case 5:
                this.scene = new IntroScene();
                break;
            case 6:
                this.scene = new ScoreScene(0);
                break;
        }
    }

    public final void sizeChanged(int width, int height) {
        // screenWidth takes the canvas height because the back buffer is drawn rotated; it is the
        // buffer's width. Both Graphics objects are fetched again after the size change.
        GameState.screenWidth = height;
        GameState.screenHeight = width;
        GameCanvasBase.bufferGraphics = GameCanvasBase.bufferImage.getGraphics();
        GameCanvasBase.screenGraphics = getGraphics();
    }

    public final void pause() {
        // Only a running scene enters the pause screen, so a pause during loading does not disturb
        // the load chain; the sound is paused either way.
        if (this.state == 0) {
            this.state = 3;
        }
        if (GameState.volume != null && Volume.soundOn) {
            GameState.volume.pause();
        }
    }

    public final void hideNotify() {
        pause();
    }

    public final void step() {
        switch (this.state) {
            case 0:
                // Keys released since the last frame still count as pressed once here.
                savedKeyState = pendingKeys;
                pendingKeys = 0;
                // An exception from any of these calls is printed, and the frame still ends with
                // the flush below.
                try {
                    this.scene.beginFrame();
                    this.scene.update();
                    this.scene.draw();
                    this.scene.drawHud();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 1:
                if (this.scene != null) {
                    // On the first load no scene exists yet, so the loader is neither started nor
                    // is any scene hidden.
                    if (this.sceneLoader != null && !this.sceneLoader.running) {
                        this.sceneLoader.start();
                    }
                    this.scene.onHide();
                    System.gc();
                }
                this.state = 2;
                break;
            case 2:
                createScene();
                // Assets load within this single step, and the return skips the flushGraphics at
                // the end.
                this.scene.loadAssets();
                // Presses made while the scene was loading are dropped.
                pendingKeys = 0;
                this.state = 6;
                return;
            case 3:
                GameCanvasBase.bufferGraphics.setColor(0);
                GameCanvasBase.bufferGraphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
                GameCanvasBase.textFont.drawLine(8, (GameState.screenWidth >> 1) - (GameCanvasBase.textFont.getLineWidth(8) >> 1), (GameState.screenHeight >> 1) - 10);
                GameCanvasBase.screenGraphics.drawRegion(GameCanvasBase.bufferImage, 0, 0, GameCanvasBase.bufferImage.getWidth(), GameCanvasBase.bufferImage.getHeight(), Sprite.TRANS_ROT90, 0, 0, 0);
                break;
            case 4:
                // The same width and height swap as in sizeChanged.
                GameState.screenWidth = getHeight();
                GameState.screenHeight = getWidth();
                new ModelLoader();
                GameState.progress = new Progress();
                // One Volume object serves as both soundPlayer and volume.
                GameState.soundPlayer = GameState.volume = new Volume();
                // bufferGraphics has to exist before the two fonts, which are built on it.
                GameCanvasBase.bufferGraphics = GameCanvasBase.bufferImage.getGraphics();
                GameCanvasBase.screenGraphics = getGraphics();
                GameCanvasBase.graphics3D = Graphics3D.getInstance();
                GameCanvasBase.camera = new Camera();
                // 90 degree field of view with clip planes at 0.1 and 2000. RaceState later sets
                // the far plane to 800.
                GameCanvasBase.camera.setPerspective(90.0F, 0.1F, 2000.0F);
                GameCanvasBase.textFont = new ImageFont(GameCanvasBase.bufferGraphics, "7s_Font", 1);
                GameCanvasBase.titleFont = new ImageFont(GameCanvasBase.bufferGraphics, "7s_Head_Font", 2);
                this.sceneLoader = new LoadingScreen(this);
                this.state = 2;
                break;
            case 5:
                this.state = 4;
                break;
            case 6:
                // Also reached on the first load, when the loader was never started.
                this.sceneLoader.stop();
                System.gc();
                // Clearing both fields keeps presses made during loading out of the new scene's
                // first frame.
                savedKeyState = 0;
                pendingKeys = 0;
                this.state = 0;
                GameCanvasBase.resetTicks();
                break;
        }
        flushGraphics();
    }

    // The screen is drawn rotated, so the touch axes are swapped.
    public final void pointerPressed(int x, int y) {
        // Example with screenHeight 240: a press at x 40, y 100 gives touchX 100, touchY 200. The
        // bottom 30 pixels (touchY 210 to 240) form the button strip.
        touchX = y;
        touchY = GameState.screenHeight - x;
        // A tap on the pause screen resumes play and restarts the frame clock from now.
        if (this.state == 3) {
            if (Volume.soundOn) {
                GameState.volume.play();
            }
            this.state = 0;
            GameCanvasBase.lastFrameTime = System.currentTimeMillis();
            // With touchX at -1, the region tests in pointerReleased fail and pointerDragged skips
            // its angle block for the rest of this touch.
            touchX = -1;
            touchY = -1;
        } else if (touchEnabled && touchX >= 0
                && touchX <= GameState.screenWidth
                && touchY < GameState.screenHeight - buttonHeight) {
            // 0x3E8 sets six bits at once (0x08, 0x20, 0x40, 0x80, 0x100, 0x200), in both keyState
            // and pendingKeys.
            keyState |= 0x3E8;
            pendingKeys |= 0x3E8;
        } else if (touchX >= 0
                && touchX <= buttonWidth
                && touchY >= GameState.screenHeight - buttonHeight
                && touchY <= GameState.screenHeight) {
            // The left corner acts as key -6 (bit 0x20). The right corner below acts as key -7
            // (bit 0x40).
            keyPressed(-6);
        } else if (touchX >= GameState.screenWidth - buttonWidth
                && touchX <= GameState.screenWidth
                && touchY >= GameState.screenHeight - buttonHeight
                && touchY <= GameState.screenHeight) {
            keyPressed(-7);
        }
    }

    /**
     * Regions are tested at touchX/touchY. In scenes with id below 3, pointerDragged may have
     * moved these to the last drag point, so a release can be judged at a different place than the
     * press.
     */
    public final void pointerReleased(int x, int y) {
        // The bits go whether or not touch still steers: the scene may have turned it off since the press.
        if (touchX >= 0
                && touchX <= GameState.screenWidth
                && touchY >= 0
                && touchY < GameState.screenHeight - buttonHeight) {
            // Only keyState loses the bits. Bits already in pendingKeys still reach the next
            // frame.
            this.keyState &= ~0x3E8;
        } else {
            if (touchX >= 0
                    && touchX <= buttonWidth
                    && touchY >= GameState.screenHeight - buttonHeight
                    && touchY <= GameState.screenHeight) {
                this.keyReleased(-6);
            } else if (touchX >= GameState.screenWidth - buttonWidth
                    && touchX <= GameState.screenWidth
                    && touchY >= GameState.screenHeight - buttonHeight
                    && touchY <= GameState.screenHeight) {
                this.keyReleased(-7);
            }
        }
        if ((this.sceneId < 3) || (GameState.raceState != null && GameState.raceState.cameraOffset == 1)) {
            // Releases the direction key that pointerDragged pressed for the same angle. With
            // dragAngle still 400 and no drag in between, this falls to key -1.
            if (dragAngle > 40f && dragAngle < 140f) {
                this.keyReleased(-3);
            } else if (dragAngle < -40f && dragAngle > -140f) {
                this.keyReleased(-4);
            } else if (((dragAngle > 140f) && (dragAngle <= 180f)) || ((dragAngle < -140f) && (dragAngle >= -180f))) {
                this.keyReleased(-2);
            } else {
                this.keyReleased(-1);
            }
        }
        touchX = -1;
        touchY = -1;
        this.lastX = -1;
        this.lastY = -1;
        // No direction matches until the next drag sets a real angle.
        dragAngle = 400f;
    }

    public final void pointerDragged(int x, int y) {
        // Runs only when the anchor differs from the last handled point on both axes. Both are -1
        // when no touch is active.
        if (touchX != lastX && touchY != lastY) {
            lastX = y;
            lastY = GameState.screenHeight - x;
            // The angle is taken from the vector from the new point to the anchor, and the next
            // line scales it by 180/π, turning radians into degrees.
            dragAngle = (float) Trig.atan2((touchX - lastX), (touchY - lastY));
            dragAngle = (float) ((dragAngle * 180) / Math.PI);
            // The new x is clamped to the buffer width, 0 to screenWidth, before it can become
            // the anchor.
            if (lastX <= 0) {
                lastX = 0;
            }
            if (lastX >= GameState.screenWidth) {
                lastX = GameState.screenWidth;
            }
            if ((this.sceneId < 3) || (GameState.raceState != null && GameState.raceState.cameraOffset == 1)) {
                // Example: dragAngle 90 presses -3 (bit 0x04), -90 presses -4 (0x08), 170 or -170
                // presses -2 (0x02), and 20 presses -1 (0x01).
                if (dragAngle > 40f && dragAngle < 140f) {
                    this.keyPressed(-3);
                } else if (dragAngle < -40f && dragAngle > -140f) {
                    this.keyPressed(-4);
                } else if (((dragAngle >= 140f) && (dragAngle <= 180f)) || ((dragAngle < -140f) && (dragAngle >= -180f))) {
                    this.keyPressed(-2);
                } else {
                    this.keyPressed(-1);
                }
            }
        }
        if ((this.sceneId >= 3) && (GameState.raceState == null || GameState.raceState.cameraOffset != 1)) {
            // Here the anchor stays at the press point, and lastX/lastY follow each new, unclamped
            // point.
            lastX = y;
            lastY = GameState.screenHeight - x;
        } else {
            // Moving the anchor onto the handled point makes touchX equal lastX, so later drag
            // events of the same touch skip the angle block. Each gesture gives at most one
            // direction key.
            touchX = lastX;
            touchY = lastY;
        }
    }

    public final void keyPressed(int keyCode) {
        // Recorded before anything else, so keyReleased can test it while paused.
        lastKey = keyCode;
        // Any nonzero key resumes from the pause screen and is otherwise dropped.
        if (this.state == 3 && keyCode != 0) {
            if (Volume.soundOn) {
                GameState.volume.play();
            }
            this.state = 0;
            GameCanvasBase.lastFrameTime = System.currentTimeMillis();
        } else {
            // Each code sets one bit in both masks, and the first seven bits each have two codes
            // (for example -5 and '5' both give 0x10). Codes not listed change only lastKey.
            switch (keyCode) {
                case -22:
                case -7:
                    keyState |= 0x40;
                    pendingKeys |= 0x40;
                    break;
                case -21:
                case -6:
                    keyState |= 0x20;
                    pendingKeys |= 0x20;
                    break;
                case -5:
                case '5':
                    keyState |= 0x10;
                    pendingKeys |= 0x10;
                    break;
                case -4:
                case '6':
                    keyState |= 0x08;
                    pendingKeys |= 0x08;
                    break;
                case -3:
                case '4':
                    keyState |= 0x04;
                    pendingKeys |= 0x04;
                    break;
                case -2:
                case '8':
                    keyState |= 0x02;
                    pendingKeys |= 0x02;
                    break;
                case -1:
                case '2':
                    keyState |= 0x01;
                    pendingKeys |= 0x01;
                    break;
                case '#':
                    keyState |= 0x80;
                    pendingKeys |= 0x80;
                    break;
                case '*':
                    keyState |= 0x100;
                    pendingKeys |= 0x100;
                    break;
                case '0':
                    keyState |= 0x200;
                    pendingKeys |= 0x200;
                    break;
                case '1':
                    keyState |= 0x400;
                    pendingKeys |= 0x400;
                    break;
                case '3':
                    keyState |= 0x800;
                    pendingKeys |= 0x800;
                    break;
                case '7':
                    keyState |= 0x1000;
                    pendingKeys |= 0x1000;
                    break;
                case '9':
                    keyState |= 0x2000;
                    pendingKeys |= 0x2000;
                    break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        // A release can also resume, but only if some nonzero key was pressed before.
        if (this.state == 3 && lastKey != 0) {
            if (Volume.soundOn) {
                GameState.volume.play();
            }
            this.state = 0;
            GameCanvasBase.lastFrameTime = System.currentTimeMillis();
        } else {
            // Mirrors keyPressed, but clears bits in keyState only.
            switch (keyCode) {
                case -22:
                case -7:
                    this.keyState &= ~0x40;
                    break;
                case -21:
                case -6:
                    this.keyState &= ~0x20;
                    break;
                case -5:
                case '5':
                    this.keyState &= ~0x10;
                    break;
                case -4:
                case '6':
                    this.keyState &= ~0x08;
                    break;
                case -3:
                case '4':
                    this.keyState &= ~0x04;
                    break;
                case -2:
                case '8':
                    this.keyState &= ~0x02;
                    break;
                case -1:
                case '2':
                    this.keyState &= ~0x01;
                    break;
                case '#':
                    this.keyState &= ~0x80;
                    break;
                case '*':
                    this.keyState &= ~0x100;
                    break;
                case '0':
                    this.keyState &= ~0x200;
                    break;
                case '1':
                    this.keyState &= ~0x400;
                    break;
                case '3':
                    this.keyState &= ~0x800;
                    break;
                case '7':
                    this.keyState &= ~0x1000;
                    break;
                case '9':
                    this.keyState &= ~0x2000;
                    break;
            }
        }
    }

    /**
     * Repeats are ignored. A held key simply stays set in keyState until it is released.
     */
    public final void keyRepeated(int keyCode) {
    }

    /**
     * Hides the scene before releasing the loader, then drops the shared GameState references and
     * closes the sound.
     */
    public final void release() {
        KeyInput.midlet = null;
        if (this.scene != null) {
            this.scene.onHide();
        }
        this.scene = null;
        if (this.sceneLoader != null) {
            this.sceneLoader.release();
        }
        this.sceneLoader = null;
        GameState.sceneChanger = null;
        GameState.raceState = null;
        if (GameState.volume != null) {
            GameState.volume.close();
        }
        GameState.volume = null;
        GameState.progress = null;
    }
}
