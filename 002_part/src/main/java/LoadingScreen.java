/*
 * Runs on its own thread to draw a loading animation into the shared back buffer and push it to
 * the canvas about every 20 ms until stop clears running. start resets the static barHeight.
 * GameView starts this screen when it leaves a state and polls barHeight to decide when the new
 * state may run. Built with a KeyInput, every pass goes to drawForRace instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class LoadingScreen implements Runnable {

	private Thread thread = null;

	private GameView gameView;
	public volatile boolean running = false;
	private Image loadingImage = null;
	/**
	 * This value is written by the loading thread and read by another thread, so it is volatile.
	 */
	public static volatile int barHeight;
	private int dotCount = 0;

	public LoadingScreen(GameView view) {
		this.gameView = view;
		try {
			this.loadingImage = Image.createImage("/7s_loading_img.png");
		} catch (Exception e) {
		}
	}

	// The car racer's (003) loading screen, drawn for its KeyInput canvas.
	private KeyInput keyInput;

	public LoadingScreen(KeyInput view) {
		// gameView stays null here. This is fine only because keyInput being set sends run to
		// drawForRace, which never uses gameView.
		this((GameView) null);
		this.keyInput = view;
	}

	public final void start() {
		this.running = true;
		barHeight = 0;
		this.thread = new Thread(this);
		this.thread.start();
	}

	public final void run() {
		while (this.running) {
			if (this.keyInput != null) {
				drawForRace();
				// drawForRace sleeps on its own, so skipping the rest of the loop still paces
				// frames.
				continue;
			}
			GameState.bufferGraphics.setColor(0);
			GameState.bufferGraphics.fillRect(0, 0, AppConfig.screenWidth,
					AppConfig.screenHeight);
			GameState.font.drawText(28,
					(AppConfig.screenWidth >> 2)
							- (GameState.font.getTextWidth(28) >> 1),
					AppConfig.screenHeight >> 1);

			GameState.bufferGraphics.setColor(0xDE0205);
			// The bar's top rises as barHeight grows. For a 240-high screen and a 200-high image,
			// the top sits at 120 + 100 - 25 - barHeight.
			GameState.bufferGraphics.fillRect(3 * (AppConfig.screenWidth >> 2)
					- (this.loadingImage.getWidth() >> 2), 
					(AppConfig.screenHeight >> 1)
							+ (this.loadingImage.getHeight() >> 1) - 25
							- barHeight, 
							this.loadingImage.getWidth(),
							barHeight);
			
			GameState.bufferGraphics.drawImage(this.loadingImage,
					3 * (AppConfig.screenWidth >> 2)
							- (this.loadingImage.getWidth() >> 2),
					(AppConfig.screenHeight >> 1) - (this.loadingImage.getHeight() >> 1), 
							0);
			// Growth stops once the bar reaches the image height minus 26.
			if (barHeight < this.loadingImage.getHeight() - 26)
				barHeight += 1;
			
			for (int i = 0; i < this.dotCount; ++i) {
				GameState.font.drawGlyph(14,
						(AppConfig.screenWidth >> 2)
								+ (GameState.font.getTextWidth(28) >> 1)
								+ 5 + i * 10, AppConfig.screenHeight >> 1);
			}
			
			// The first pass draws no dots. After that, the count cycles 1 through 7.
			++this.dotCount;
			if (this.dotCount > 7) {
				this.dotCount = 1;
			}
			
			try 
			{
				// Uses the same copy as GameView so the loading frames appear in the same
				// orientation.
				GameState.screenGraphics.drawRegion(GameView.backBuffer,
						// source x, y, width, height
						0, 0, gameView.getWidth(),
						gameView.getHeight(),
						// rotation
						Sprite.TRANS_NONE,
						// destination x, y
						0, 0,

						// anchor
						0);
				
				gameView.flushGraphics();

				Thread.sleep(20L);
			} catch (Exception e) {
				System.out.println("loading   " + e);
			}
		}
	}

	/** The racer's loading image on black with a growing red bar, copied rotated like KeyInput. */
	private void drawForRace() {
		Graphics g = GameCanvasBase.bufferGraphics;
		g.setColor(0);
		g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
		if (this.loadingImage != null) {
			g.drawImage(this.loadingImage, GameState.screenWidth >> 1, GameState.screenHeight >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(0xDE0205);
		g.fillRect(GameState.screenWidth >> 2, GameState.screenHeight - 30, barHeight, 6);
		// The bar stops at half the width, for example 160 pixels on a 320-wide buffer.
		if (barHeight < GameState.screenWidth >> 1)
			barHeight += 1;
		try {
			// TRANS_ROT90 turns the landscape buffer onto the portrait canvas.
			GameCanvasBase.screenGraphics.drawRegion(GameCanvasBase.bufferImage, 0, 0,
					GameState.screenWidth, GameState.screenHeight, Sprite.TRANS_ROT90, 0, 0, 0);
			this.keyInput.flushGraphics();
			Thread.sleep(20L);
		} catch (Exception e) {
			System.out.println("loading   " + e);
		}
	}

	public final void stop() {
		// Only the flag is cleared, and the thread finishes its current pass before exiting.
		this.running = false;
	}

	public final void release() {
		this.thread = null;
		this.loadingImage = null;
		this.gameView = null;
	}
}
