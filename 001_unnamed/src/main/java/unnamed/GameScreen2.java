/*
 * Runs the game's main canvas. It builds the game in numbered stages over successive paints while
 * drawing a progress bar. It then hands painting to GameLogic, with a sleep that stretches short
 * frames, and turns InputQueue touch events into GameLogic key presses and releases by hit-testing
 * fixed button slots. Painting and input stop while the width is not 240, and a rotate message is
 * shown instead. GameGlobals.counter ties loading together: initGame acts on its value and
 * drawLoading advances it, so the two must stay paired in each paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.PoppingManiaMIDlet;

public final class GameScreen2 extends ExtendedUi  {
	private SoftKeyMenu menu;
	public Font font;
	 /**
	  * Shared game state, created at load stage 4; the touch handlers set its keyHeld flag.
	  */
	 public GameGlobals state;
	/**
	 * Receives every key code produced from touches and renders the running game; null until load
	 * stage 4.
	 */
	public GameLogic logic; 
	/**
	 * Set at load stage 11; until then onSizeCheck reads no input.
	 */
	private boolean gameStarted ;
	private boolean gameStopped ;
	/**
	 * When set, command 1 also marks the game paused; cleared at load stage 4.
	 */
	private boolean connecting; 
    /**
     * Set by command 1 while connecting. While it is set, paintScreen shows only a message, and
     * the next touch clears it and resumes logic, since command 2 does not resume a paused game.
     */
    public static boolean paused ;
    /**
     * Set when command 1 arrives during loading; reset by the constructor.
     */
    public static boolean loadInterrupted ;
    public static Frame[] buttonsA ;
    public static Frame[] buttonsB ;
    public  static Frame[] buttonsC ;
    public static ResourceReader texts ;
    public static WrappedText controls ;
    /**
     * Percent shown by the loading bar, 0 to 100, derived from GameGlobals.counter.
     */
    public int loadProgress ;
    /**
     * True from construction until GameGlobals.counter reaches 25; while true, each paint runs one
     * loading stage.
     */
    public boolean loading ;
    public static GameScreen2 instance;
    public static boolean musicOn;
    public TextScroller hud;
    /**
     * sizeChanged remembers that the width has left 240, so the rotation calls run once per
     * change; sizeFlag, set on the same calls, makes onPress ignore touches.
     */
    public static boolean sizeChanged ; 
    public static boolean sizeFlag ;
    /**
     * Milliseconds paintScreen last slept to pad a short frame.
     */
    public static int idleMillis = 0;
    /**
     * Last GameGlobals.audio.frameTime read after rendering; paintScreen pads the frame with it.
     */
    public int fps;
    public BalloonGameScene gameScene;
    public TickTimer timer ;
    
    public static Image logoImage ;
    public static Image loadingBg ;
    public static Image loadingBar ;
    /**
     * Offset of BOTTOM_RIGHT from the right edge.
     */
    public static int buttonWidth = 50;
    /**
     * zero, screenWidthRef and margin give hitSlot's strip its left edge, width and height; the
     * strip's top comes from buttonRects.
     */
    public static int zero = 0;
    public static int[] buttonRects ;
    public static int screenWidthRef = 240;
    public static int margin = 20;
    /**
     * Height subtracted from the screen height for the two bottom corner buttons.
     */
    public static int rowHeight = 32;
    /**
     * Top-left corners of the touch buttons, indexed by the slot constants below; filled by
     * layoutButtons at load stage 6.
     */
    public static int[] buttonX;
    public static int[] buttonY;
    /**
     * Length of buttonX and buttonY; must stay above the largest slot constant, 18.
     */
    public static int slotCount = 19;
    public static byte BOTTOM_LEFT = 0;
    public static byte BOTTOM_RIGHT = 1;
    public static byte TOP_LEFT = 2;
    public static byte TOP_LEFT_ALT = 3;
    public static byte BOTTOM_MID_LEFT = 4;
    public static byte BOTTOM_MID_RIGHT = 5;
    public static byte ROW1_COL1 = 6;
    public static byte ROW1_COL2 = 7;
    public static byte ROW1_COL3 = 8;
    public static byte ROW1_COL4 = 9;
    public static byte ROW2_COL1 = 10;
    public static byte ROW2_COL2 = 11;
    public static byte ROW2_COL3 = 12;
    public static byte ROW2_COL4 = 13;
    public static byte ROW3_COL1 = 14;
    public static byte ROW3_COL2 = 15;
    public static byte ROW3_COL3 = 16;
    public static byte TOP_LEFT_EXTRA = 17;
    public static byte TOP_RIGHT = 18;
    /**
     * Width and height of every button tested by hitButton, before its margin is added.
     */
    public static int buttonSizeA = 50;
    public static int buttonSizeB = 50;
    /**
     * Grid slot last pressed on screen 15; selectionPending stays true until the touch lifts.
     */
    public static byte selectedSlot; 
    public static boolean selectionPending ;
    /**
     * Coordinates of the last press, move or release taken from InputQueue.
     */
    public static int touchX;
    public static int touchY;
    /**
     * Row strip index chosen by the last touch that hit one.
     */
    public static int selectedIndex;
    
	
    /**
     * Registers itself as the shared instance and starts staged loading from counter 0, so the
     * first paint runs stage 0.
     */
    public GameScreen2(MIDlet midlet) {
        super(midlet);
        instance = this;
        this.loading = true;
        loadInterrupted = false;
        GameGlobals.counter = 0;
    }
	

	/**
	 * Handles lifecycle commands by number, then always passes them on to ExtendedUi. Command 1
	 * stops sound and pauses, command 2 refreshes and resumes, and command 5 re-enables sound.
	 */
	public final void onCommand(int command) {
		switch(command){
		case 5:
				if(this.menu != null) {
					this.menu.setEnabled(true);
				}
				 break;
		case 1:
			if(this.menu != null){
				this.menu.stop();
				this.menu.setEnabled( false);
			}
			// GameLogic only exists after load stage 4, so pausing is skipped while loading or
			// during staged loading.
			if(!this.loading && !GameGlobals.stagedLoading){
				this.logic.pause();
			}
			if(this.connecting && !this.loading && !GameGlobals.stagedLoading){
				paused = true;
				// Logic state 2 keeps paused clear even while connecting.
				if(this.logic.getState() == 2){
					paused = false;
				}
			}
			if(loading){
				loadInterrupted=true;
			}
				 break;
		case 2:
			// A paused game is left paused here; it resumes on the next touch in onPress.
			this.refresh();
			if(!paused && !this.loading && !GameGlobals.stagedLoading){
				this.logic.resume();
			}			
			 break;
		case 0:
				
			 break;
		default:
		break;
		}
		
		super.onCommand(command);
	}

	/**
	 * Rotates once when the width leaves 240 and rotates back once when it returns. sizeChanged
	 * ensures each rotation runs only once per change. Input is taken only after the game has
	 * started, at width 240, and outside staged loading.
	 */
	public final void onSizeCheck(){
		int width=this.getWidth();
		
		// the game only runs in a 240 pixel wide portrait layout
		if(240 != width){
			// Rotation 1 is requested only on the first call after the width leaves 240.
			if(!sizeChanged){
					sizeFlag=true;
					this.setRotation(1);

				}
			sizeFlag=true;
			sizeChanged=true;

			}else{
				// Back at 240, rotation 2 is requested once, followed by releaseKeys.
				if(sizeChanged){
					this.setRotation(2);					
					this.releaseKeys();
				}
				sizeChanged=false;
				sizeFlag=false;
			}
		if(!this.gameStarted || 240 != width) return;
	
		// During staged loading, held keys are released and queued touches are left unread.
		if(GameGlobals.stagedLoading){
			this.releaseKeys();
			return;
		}
		this.pollKeys();
		int type=0;
        // At most one queued event is handled per call: type 1 goes to onPress, type 3 goes to
        // onRelease, and type 2 only updates touchX and touchY.
        if (InputQueue.poll()) {
            switch (type = InputQueue.getLastType()) {
               case 1:
                    touchX = InputQueue.getLastX(); 
                    touchY = InputQueue.getLastY();
                    this.onPress(touchX, touchY);
                    return;
                case 2:
                	touchX= InputQueue.getLastX();
                	touchY= InputQueue.getLastY();
                    break;
                case 3:
                	touchX= InputQueue.getLastX();
                	touchY= InputQueue.getLastY();
                    this.onRelease(touchX, touchY);
                    return;
                default:
                	break;
            }
            return;
        }
}

	/**
	 * Runs one loading stage per paint, chosen by GameGlobals.counter, which drawLoading raises by
	 * one after each call, so every stage runs once and in order. Later stages use earlier
	 * results: stage 6 needs the frames from 5, stage 7 the state from 4, and stage 9 the timer
	 * from 8. Stage 11 shows screen 0 and lets input in; counter 10 has no stage.
	 */
	private void initGame() {
		// Refreshed on every call so that layoutButtons at stage 6 sees the current view size.
		GameGlobals.screenWidth=(short) super.viewWidth;
		GameGlobals.screenHeight=(short) super.viewHeight;
		if(this.loading){
			// Loaded on the first loading paint for drawLoading; the null checks stop them from
			// being loaded again.
			if(loadingBg == null){
				loadingBg = SpriteLoader.loadImage(28672);
			}
			if(loadingBar == null){
				loadingBar = SpriteLoader.loadImage(28673);
			}
		}
		if(GameGlobals.counter == 4){
			this.connecting=false;
			paused=false;
			this.state= new GameGlobals();
			this.logic= new GameLogic();
			this.logic.init(6, state);
		}
		if(GameGlobals.counter == 5){
			buttonsB = SpriteLoader.loadFrames(12289);
			buttonsA = SpriteLoader.loadFrames(13312);
			buttonsC = SpriteLoader.loadFrames(12288);			
		}
		if(GameGlobals.counter == 6){			
			this.font= this.textDrawer;
			this.font.setGlyphs(buttonsB);
			GameGlobals.lineSpacing= (byte) this.font.getHeight();
			this.font.setGlyphs(buttonsB);
			GameGlobals.offsetY = (byte) this.font.getHeight();
			InputQueue.setEnabled(true);
			layoutButtons();
		}
		if(GameGlobals.counter == 7){
			this.controls = new WrappedText(this);
			this.state.init();
			this.hud = new TextScroller(this);
		}
		if(GameGlobals.counter == 8){
			this.loadSounds();
			this.timer = new TickTimer();
			// Repeats every 70 ms; at stage 9 it is handed only to screen 0.
			this.timer.repeating=true;
			this.timer.started=true;
			this.timer.intervalMillis=70L;
		}
		if(GameGlobals.counter == 9){
			// Registers screens 0, 1 and 2 with GameLogic; the BalloonGameScene is also kept in
			// gameScene.
			this.logic.addScreen(0, new GameScreen(), this.timer);
			this.logic.addScreen(1, new GameScene(), null);
			this.gameScene= new BalloonGameScene();
			this.logic.addScreen(2, this.gameScene, null);

		}
		if(GameGlobals.counter == 11){
			
			this.logic.showScreen(0, true);
			GameGlobals.activeScreen=0;
			this.gameStopped=false;
			this.gameStarted=true;
		}
	}
	

	/**
	 * Draws nothing of the game until the width is 240 and no rotation is pending; otherwise it
	 * clears to black and asks for rotation. Loading takes priority over the pause message, which
	 * takes priority over the running game.
	 */
	public final void paintScreen(Graphics g) {
		if(!sizeChanged && 240 == this.getWidth() ){
			if(this.loading){
				initGame();		
				drawLoading(g);
			}else{
				if(paused){

					 g.setColor(255, 255,255);
					 g.fillRect(0, 0,GameGlobals.screenWidth,GameGlobals.screenHeight);
					this.font.setGlyphs(buttonsB);
					// Shift binds after subtraction, so y is (screenHeight - offsetY) / 2; with
					// height 320 and offsetY 16, the text top is at 152. Anchor 17 is HCENTER|TOP.
					this.font.drawString(g, texts.getString(57), GameGlobals.screenWidth >>1, GameGlobals.screenHeight -GameGlobals.offsetY>>1, 17);
					return;
				}
				if(this.gameStarted && !this.gameStopped){
					this.logic.render(g);
					this.fps = GameGlobals.audio.frameTime;
					// A frameTime from 1 to 99 is padded by sleeping the rest of 100; for 30, the
					// thread sleeps 70 ms. Zero and values of 100 or more get no sleep.
					if(this.fps > 0 && this.fps < 100){
						GameScreen2.idleMillis = 100 - this.fps;
						try{
							Thread.sleep(GameScreen2.idleMillis);						
						}catch(Exception e){
							
						}
					}
				}
			}
		}else{			
			int w= this.getWidth();
			int h = this.getHeight();
			g.setClip(0, 0, w, h);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, w, h);
			// The built-in font is used while loading because this.font is only assigned at load
			// stage 6.
			if(this.loading || GameScreen.state2 == 5){
				 g.setColor(255, 255, 255);
				 g.drawString("Please rotate the screen",w >> 1,( h >> 1)-10, 17);		
				 g.drawString("to view this application",w >> 1,( h >> 1)+15, 17);
			}else{
				// Texts 113 and 114 straddle the centre, offsetY above and below it.
				this.font.setGlyphs(buttonsB);
				this.font.drawString(g, texts.getString(113), w >>1, (h >>1) - GameGlobals.offsetY, 17);
				this.font.drawString(g, texts.getString(114), w >>1, (h >>1) + GameGlobals.offsetY, 17);
			}
		}
	}
		
	/**
	 * Advances GameGlobals.counter, capped at 100, once per loading paint and ends loading at 25,
	 * so the paint that reaches 25 still shows a full bar. Progress is counter times 4; at counter
	 * 11, when the game starts, it shows 44.
	 */
	private void drawLoading(Graphics g) {
		g.setColor(16315532);
		g.fillRect(0, 0, GameGlobals.screenWidth, GameGlobals.screenHeight);
		if(GameGlobals.counter < 100){
			GameGlobals.counter++;
		}
		this.loadProgress= FixedPoint.abs((GameGlobals.counter * 100)/ 25);
		if(this.loadProgress >= 100){
			this.loadProgress = 100;
		}
		g.setColor(16777215);
		// Integer division: a width of 240 gives 200 - 20 = 180, and x = (60 >> 1) + 20 = 50.
		int barWidth = GameGlobals.screenWidth / 100 * 100 - 20;
		int y= GameGlobals.screenHeight-115;
		int x= ((GameGlobals.screenWidth - barWidth)>> 1)+20;
		int barColor= 203055;
		// Aligns the background's bottom edge with the screen bottom; a 400-pixel-tall image on a
		// 320 screen is drawn at y = -80. Anchor 20 is TOP|LEFT.
		g.drawImage(loadingBg, 0, -(loadingBg.getHeight() - GameGlobals.screenHeight), 20);	
		g.setColor(barColor);
		// With barWidth 180, barWidth / 100 is 1, so the bar is progress + 50 pixels wide (50 to
		// 150), and the marker image is drawn at x = progress + 75, 12 pixels above the bar.
		ExtendedUi.fillRoundRect(g, x, y, this.loadProgress * (barWidth / 100)+50, 7,7,7);
		g.drawImage(loadingBar, this.loadProgress * (barWidth / 100)+75, y-11-1, 20);
		if(GameGlobals.counter >= 25){
			this.loading = false;
		}		
	}

	/**
	 * Asks the MIDlet singleton to destroy itself, with false as the unconditional flag.
	 */
	public static void exitGame() {
		PoppingManiaMIDlet.getInstance().destroyApp(false);
	}

	/**
	 * Creates the seven-slot sound holder on first use and loads five resources into slots 0 to 4,
	 * skipping any slot already loaded, so repeat calls load nothing new; it then clears
	 * SpriteLoader's cache.
	 */
	private void loadSounds() {
		if(this.menu == null) {
			this.menu = new SoftKeyMenu(this, 7);
		}
		if(!this.menu.isLoaded(0)) {
			this.menu.load(0, 26626, 1, 1);
		}
		if(!this.menu.isLoaded(1)) {
			this.menu.load(1, 26625, 1, 1);
		}
		if(!this.menu.isLoaded(2)) {
			this.menu.load(2, 26627, 1, 1);
		}
		if(!this.menu.isLoaded(3)) {
			this.menu.load(3, 26628, 1, 1);
		}
		if(!this.menu.isLoaded(4)) {
			this.menu.load(4, 26624, 1, 1);
		}
		SpriteLoader.clearCache();
	}

	/**
	 * Does nothing while musicOn is false. Otherwise it loads sounds on first use and starts the
	 * slot only when slot 0 is not playing, whatever slot is asked for.
	 */
	public final void playSound(byte slot) {
		if(this.musicOn) {
			if (this.menu == null) {
				this.loadSounds();
            }

            if(!this.menu.isPlaying(0)) {
				this.menu.setEnabled(true);
				this.menu.play(slot);
			}
		}
	}

	/**
	 * Has no effect before sounds are loaded.
	 */
	public final void stopSound() {
		if (this.menu != null) {
			this.menu.stop();
			this.menu.setEnabled(false);
		}
	}
	
	/**
	 * Corner and bottom buttons are placed from the current screen size, and the eleven grid
	 * buttons at fixed pixels in rows at y 145, 200 and 255. On a 240 by 320 screen, BOTTOM_RIGHT
	 * lands at (190, 288) and TOP_RIGHT at (160, 0). Must run after screenWidth and screenHeight
	 * are set and before any hitButton call.
	 */
	private static void layoutButtons(){
		
		 buttonX = new int[slotCount];
         buttonY = new int[slotCount];
         
         buttonX[TOP_LEFT] =0;
         buttonY[TOP_LEFT] =0;
         
         buttonX[TOP_LEFT_ALT] = 0;
         buttonY[TOP_LEFT_ALT] = 0;
      
         buttonX[BOTTOM_LEFT] = 0;
         buttonY[BOTTOM_LEFT] =GameGlobals.screenHeight -rowHeight;

         buttonX[BOTTOM_RIGHT] = GameGlobals.screenWidth -buttonWidth;
         buttonY[BOTTOM_RIGHT] = GameGlobals.screenHeight -rowHeight;
         
         // On width 240 the centre pair sits at x 80 and 140, both 48 pixels above the bottom.
         buttonX[BOTTOM_MID_LEFT] = (GameGlobals.screenWidth>>1) -40;
         buttonY[BOTTOM_MID_LEFT] = GameGlobals.screenHeight -48;
         
         buttonX[BOTTOM_MID_RIGHT] = (GameGlobals.screenWidth>>1)+20;
         buttonY[BOTTOM_MID_RIGHT] = GameGlobals.screenHeight -48;
        
         buttonX[TOP_LEFT_EXTRA] = 0;
         buttonY[TOP_LEFT_EXTRA] = 0;
        
         buttonX[TOP_RIGHT] = GameGlobals.screenWidth -80;
         buttonY[TOP_RIGHT] =0;
         
         // Grid columns step 54 to 57 pixels and rows 55, more than the 50-pixel button size, so
         // no two grid buttons overlap and a touch hits at most one.
         buttonX[ROW1_COL1] = 15;
         buttonY[ROW1_COL1] = 145;
         
         buttonX[ROW1_COL2] = 71;
         buttonY[ROW1_COL2] = 145;
        
         buttonX[ROW1_COL3] = 126;
         buttonY[ROW1_COL3] = 145;
         
         buttonX[ROW1_COL4] = 182;
         buttonY[ROW1_COL4] = 145;
        
         buttonX[ROW2_COL1] = 15;
         buttonY[ROW2_COL1] = 200;
         
         buttonX[ROW2_COL2] = 71;
         buttonY[ROW2_COL2] = 200;
         
         buttonX[ROW2_COL3] = 126;
         buttonY[ROW2_COL3] = 200;
         
         buttonX[ROW2_COL4] = 182;
         buttonY[ROW2_COL4] = 200;
         
         buttonX[ROW3_COL1] = 43;
         buttonY[ROW3_COL1] = 255;
         
         buttonX[ROW3_COL2] = 100;
         buttonY[ROW3_COL2] = 255;
         
         buttonX[ROW3_COL3] = 154;
         buttonY[ROW3_COL3] = 255;
	}

    /**
     * Tests a full-width row strip: left 0, width 240, height 20, with its top from
     * buttonRects[index]. Callers walk buttonRects in order, so the first matching row wins.
     */
    private static boolean hitSlot(int x, int y, int index) {
        if (hitRect(x, y, zero, buttonRects[index], screenWidthRef, margin)) {
            return true;
        }
        return false;
    	
    }
	
	/**
	 * Edges are inclusive, so a box at left 10 with width 50 accepts x from 10 to 60, 51 columns.
	 */
	private static boolean hitRect(int x, int y, int left, int top, int width, int height) {
		if (x >= left && x <= (left + width) && y >= top && y <= (top + height))  {
			return true;
		}
		return false;
		
	}
	
    /**
     * Uses BalloonGameScene's line fields as left, top, width and height, with lineBottom in the
     * height place.
     */
    private static boolean hitAimStrip(int x, int y) {
        if (hitRect(x, y, BalloonGameScene.lineLeft, BalloonGameScene.lineTop, BalloonGameScene.lineWidth, BalloonGameScene.lineBottom)) {
            return true;
        }
        return false;
    	
    }
    
    /**
     * Grows the 50 by 50 button by margin on every side; at TOP_LEFT (0, 0) with margin 20, the
     * box runs from -20 to 70 on both axes.
     */
    private static boolean hitButton(int x, int y, int slot, int margin) {
        if (hitRect(x, y, buttonX[slot] -margin, buttonY[slot] -margin, buttonSizeA + (margin * 2), buttonSizeB + (margin * 2))) {
            return true;
        }
        return false;
    	
    }
    
	/**
	 * Maps a press to GameLogic key presses, tried in this order: the state2 3 shortcut, the two
	 * soft buttons, row strips in state2 5, then the menu or gameplay targets for the active
	 * screen, and last the screen 15 grid. A press that arrives while paused is not mapped but
	 * resumes the game.
	 */
	private void onPress(int x, int y) {
        if (!loading && !paused && !sizeFlag) {
            switch (GameScreen.state2) {
                case 3: {
                    // Leaving state2 3 for 10 uses the whole touch to send key 21.
                    logic.keyPressed(21);
                    GameScreen.state2 = 10;
                    return;
                }
            }
            
            // The left soft button (key 27) counts when it has a label or the current screen is 3;
            // the right one (key 29) counts only when labelled.
            if (!(GameGlobals.leftLabelIndex == -1 && GameGlobals.currentScreen != 3 || !hitButton(x, y, BOTTOM_LEFT, 0))) {
                logic.keyPressed(27);
                return;
            }
            if (!(GameGlobals.rightLabelIndex == -1 || !hitButton(x, y, BOTTOM_RIGHT, 0))) {
                logic.keyPressed(29);
                return;
            }
            switch (GameScreen.state2) {
            
                case 5: {
                    // A row hit confirms with key 27 after recording the row in both selectedIndex
                    // and highlightedRow.
                    int i = 0;
                    while (i < GameScreen2.buttonRects.length) {
                        if (hitSlot(x, y, i)) {
                            selectedIndex = i;
                            GameGlobals.highlightedRow = i;
                            logic.keyPressed(27);
                            return;
                        }
                        ++i;
                    }
                }
            }
            int i;
            
            switch (GameGlobals.activeScreen) {
                case 1: {
                    // Menu pages 0, 1, 7 and 8 take row selections, and slot 1 on page 1 also
                    // needs saved progress. Pages 2 and 3 take the top-left slots with 20 pixels
                    // of slack, sending 1 and 6. Page 12 takes the bottom centre pair, sending 2
                    // and 5.
                    if (GameGlobals.menuPage == 0 || GameGlobals.menuPage == 7 || GameGlobals.menuPage == 8 || GameGlobals.menuPage == 1) {
                        i = 0;
                        while (i < GameScreen2.buttonRects.length) {
                            if (hitSlot(x, y, i)) {
                                // Slot 1 is ignored on menu page 1 unless progress is saved.
                                if (GameGlobals.menuPage == 1 && i == 1 && !GameGlobals.progressSaved) {
                                    return;
                                }
                                selectedIndex = i;
                                logic.keyPressed(27);
                                return;
                            }
                            ++i;
                        }
                    }
                    if (!(GameGlobals.menuPage != 2 && GameGlobals.menuPage != 3 || !hitButton(x, y, TOP_LEFT, 20))) {
                        logic.keyPressed(1);
                        return;
                    }
                    if (!(GameGlobals.menuPage != 2 && GameGlobals.menuPage != 3 || !hitButton(x, y, TOP_LEFT_ALT, 20))) {
                        logic.keyPressed(6);
                        return;
                    }
                    if (GameGlobals.menuPage != 12) break;
                    if (hitButton(x, y, BOTTOM_MID_LEFT, 20)) {
                        logic.keyPressed(2);
                        return;
                    }
                    if (!hitButton(x, y, BOTTOM_MID_RIGHT, 20)) break;
                    logic.keyPressed(5);
                    return;
                }
                case 2: {
                	int key;
                    // On screen 3 the aim strip picks the direction by the touch's side of aimY:
                    // above sends 1, below sends 6, and on it sends 0. The key is kept in heldKey
                    // for onRelease; any other touch sends 8 and records 21.
                    boolean lineMode = GameGlobals.currentScreen == 3;
                    if (lineMode) {
                        if (hitAimStrip(x, y)) {
                            key = y < BalloonGameScene.aimY ? 1 : (y > BalloonGameScene.aimY ? 6 : 0);
                            logic.keyPressed(key);
                            GameGlobals.heldKey = key;
                            state.keyHeld = true;
                            return;
                        }
                        logic.keyPressed(8);
                        GameGlobals.heldKey =21;
                        state.keyHeld = true;
                    }
                    if (GameGlobals.currentScreen == 1) {
                    	
                        i = 0;
                        while (i < GameScreen2.buttonRects.length) {
                            // Rows are ignored while selectedItem is 3; with selectedItem 2, the
                            // top-left slots send 1 and 6.
                            if (hitSlot(x, y, i) && BalloonGameScene.selectedItem != 3) {
                                selectedIndex = i;
                                logic.keyPressed(27);
                                return;
                            }
                            ++i;
                        }
                    	
                        if (!(BalloonGameScene.selectedItem != 2 || !hitButton(x, y, TOP_LEFT, 0))) {
                            logic.keyPressed(1);
                            return;
                        }
                        if (!(BalloonGameScene.selectedItem != 2 || !hitButton(x, y, TOP_LEFT_ALT, 0))) {
                            logic.keyPressed(6);
                            return;
                        }
                    }
                }
            }
            // Runs for any active screen once nothing above has returned. Each grid test lacks a
            // return, but the buttons do not overlap, so at most one key is sent: row 1 gives 17
            // to 20, row 2 gives 21 to 24, and row 3 gives 25, 16 and 3 from left to right.
            if (GameGlobals.currentScreen == 15) {
                if (hitButton(x, y, ROW3_COL2, 0)) {
                    logic.keyPressed(16);
                    selectedSlot = ROW3_COL2;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW1_COL1, 0)) {
                    logic.keyPressed(17);
                    selectedSlot = ROW1_COL1;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW1_COL2, 0)) {
                    logic.keyPressed(18);
                    selectedSlot = ROW1_COL2;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW1_COL3, 0)) {
                    logic.keyPressed(19);
                    selectedSlot = ROW1_COL3;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW1_COL4, 0)) {
                    logic.keyPressed(20);
                    selectedSlot = ROW1_COL4;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW2_COL1, 0)) {
                    logic.keyPressed(21);
                    selectedSlot = ROW2_COL1;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW2_COL2, 0)) {
                    logic.keyPressed(22);
                    selectedSlot = ROW2_COL2;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW2_COL3, 0)) {
                    logic.keyPressed(23);
                    selectedSlot = ROW2_COL3;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW2_COL4, 0)) {
                    logic.keyPressed(24);
                    selectedSlot = ROW2_COL4;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW3_COL1, 0)) {
                    logic.keyPressed(25);
                    selectedSlot = ROW3_COL1;
                    selectionPending = true;
                }
                if (hitButton(x, y, ROW3_COL3, 0)) {
                    logic.keyPressed(3);
                    selectedSlot = ROW3_COL3;
                    selectionPending = true;
                }
            }
        }
        // Acts only when paused was already set, which the block above excludes, so a paused touch
        // just resumes the game.
        if (paused) {
            paused = false;
            logic.resume();
        }
    
	}

	/**
	 * Sends key releases for the spot where the touch lifts, without onPress's loading and pause
	 * checks, so a drag from one grid button to another releases the second button's key. The soft
	 * buttons swap codes 27 and 29 when GameGlobals.mirrored is set.
	 */
	private void onRelease(int x, int y) {
		  int softKey;
	        selectionPending = false;
	        if (hitButton(x, y, BOTTOM_LEFT, 0)) {
	            softKey = 27;
	            if (GameGlobals.mirrored) {
	                softKey = 29;
	            }
	            logic.keyReleased(softKey);
	        }
	        if (hitButton(x, y, BOTTOM_RIGHT, 0)) {
	            softKey = 29;
	            if (GameGlobals.mirrored) {
	                softKey = 27;
	            }
	            
	            this.logic.keyReleased(softKey);
	        }

	        
	        switch (GameGlobals.activeScreen) {
	            case 2: {
	                int arrowKey;
	                int key;
	                boolean lineMode = GameGlobals.currentScreen == 3;
	                if (lineMode) {
	                    // The release goes with the key that the touch pressed, kept in heldKey.
	                    if (hitAimStrip(x, y) && GameGlobals.heldKey != 6) {
	                        // Any heldKey but 6 is released as 1, including the 0 sent by a press
	                        // exactly on aimY.
	                        key = 1;
	                        logic.keyReleased(key);
	                        state.keyHeld = false;
	                        return;
	                    }
	                    if (hitAimStrip(x, y)) {
	                        key = 6;
	                        logic.keyReleased(key);
	                        state.keyHeld = false;
	                        return;
	                    }
	                    // Off the strip, no key is released; only keyHeld is cleared.
	                    state.keyHeld = false;
	                }
	                if (GameGlobals.currentScreen != 1) break;
	                int i = 0;
	                // Row strips release 27 after setting selectedIndex; the top-left slots
	                // release 1 and 6 only when selectedItem is 2.
	                while (i < GameScreen2.buttonRects.length) {
	                    if (hitSlot(x, y, i)) {
	                        key = 27;
	                        selectedIndex = i;
	                        logic.keyReleased(key);
	                        return;
	                    }
	                    ++i;
	                }
	                if (!(BalloonGameScene.selectedItem != 2 || !hitButton(x, y, TOP_LEFT, 0))) {
	                    arrowKey = 1;
	                    logic.keyReleased(arrowKey);
	                    return;
	                }
	                if (BalloonGameScene.selectedItem != 2) break;
	                if (!hitButton(x, y, TOP_LEFT_ALT, 0)) break;
	                arrowKey = 6;
	                logic.keyReleased(arrowKey);
	                return;
	            }
	            default: {
	            }
	        }
	        int i;
	        // The grid release uses the same slot-to-key mapping as onPress.
	        if (GameGlobals.currentScreen != 15) return;
	        if (hitButton(x, y, ROW3_COL2, 0)) {
	            i = 16;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW1_COL1, 0)) {
	            i = 17;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW1_COL2, 0)) {
	            i = 18;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW1_COL3, 0)) {
	            i = 19;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW1_COL4, 0)) {
	            i = 20;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW2_COL1, 0)) {
	            i = 21;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW2_COL2, 0)) {
	            i = 22;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW2_COL3, 0)) {
	            i = 23;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW2_COL4, 0)) {
	            i = 24;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW3_COL1, 0)) {
	            i = 25;
	            logic.keyReleased(i);
	        }
	        if (hitButton(x, y, ROW3_COL3, 0)) {
	            i = 3;
	            logic.keyReleased(i);
	        }
	       
	    
		
	}
	
	
}
