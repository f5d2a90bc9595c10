import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Start class of the water-pouring puzzle: shows GameView and runs its frame loop. Its statics
 * vibrationLevel, vibrate() and quit() also serve the racing game's RaceMIDlet.
 */
public class MainMIDlet extends MIDlet implements Runnable {

	public static int vibrationLevel;
	static MainMIDlet current;

	private GameView view = null;
	private volatile Thread loop = null;

	public MainMIDlet() {
		// vibrate reads current, so it needs a constructed MIDlet.
		current = this;
	}

	public static void vibrate() {
		if (vibrationLevel > 0)
			Display.getDisplay(current).vibrate(vibrationLevel * 100);
	}

	protected void startApp() {
		if (view == null) {
			AppConfig.sound = AppConfig.soundPlayer = new SoundPlayer();
			AppConfig.audioPlayer = AppConfig.musicPlayer = AppConfig.sound;
			view = new GameView(this);
			AppConfig.screenManager = view;
		}
		Display.getDisplay(this).setCurrent(view);
		// A resume after pauseApp reuses the running loop instead of starting a second one.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		if (view != null)
			view.pause();
	}

	/** Stops the frame loop; the view lets go of its screens once the last frame is over. */
	protected void destroyApp(boolean unconditional) {
		Thread running = loop;
		// Clearing loop first makes run's loop test fail, so the thread leaves and releases the
		// view itself.
		loop = null;
		if (running == null) {
			release();
		} else if (running != Thread.currentThread()) {
			try {
				running.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame about every 33 ms; a frame that fails is logged and the next one runs. */
	public void run() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			try {
				view.runFrame();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				// The sleep is fixed, so each frame lasts 33 ms plus the frame's own work.
				Thread.sleep(33);
			} catch (InterruptedException e) {
			}
		}
		release();
	}

	private void release() {
		if (view != null)
			view.destroy();
		view = null;
	}

	/** The main menu's Exit: ends the MIDlet. */
	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}
}
