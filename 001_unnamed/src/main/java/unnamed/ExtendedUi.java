package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas base: runs the frame loop (size check, input, paint), turns device keys into
 * the logic key codes and pointer events into InputQueue entries, and holds the strings, the raw
 * resource reader and the pixel helpers.
 */
public abstract class ExtendedUi extends NativeScreen implements Runnable {
	public static ExtendedUi instance;
	/** Start time of the frame being run. */
	public static long frameStart;
	/** Resource last opened by ImageCache.getSize, walked by readRawByte. */
	static byte[] rawData;
	static int rawPos;

	public int viewWidth;
	public int viewHeight;
	public int originX;
	public int originY;
	public int screenWidth;
	public int screenHeight;
	public Font textDrawer;

	private ResourceReader strings;
	private boolean running;
	/** Logic key codes waiting for pollKeys; negative values are releases. */
	private final int[] keys = new int[32];
	private int keyCount;

	public ExtendedUi(MIDlet midlet) {
		instance = this;
		this.midlet = midlet;
		setFullScreenMode(true);
		updateSize();
		this.textDrawer = new Font();
		InputQueue.init();
		InputQueue.updateClip();
	}

	public abstract void paintScreen(Graphics g);

	public abstract void onSizeCheck();

	private void updateSize() {
		this.viewWidth = this.screenWidth = getWidth();
		this.viewHeight = this.screenHeight = getHeight();
	}

	public final void run() {
		while (this.running) {
			// AudioPlayer.update also reads this to get the time spent in the frame.
			frameStart = System.currentTimeMillis();
			onSizeCheck();
			repaint();
			serviceRepaints();
			// The frame budget is Options.timeoutMs when Options.enabled, else 0. The sleep is
			// never under 10 ms. With a budget of 50 and a 15 ms frame it sleeps 35.
			long wait = (Options.enabled ? Options.timeoutMs : 0) - (System.currentTimeMillis() - frameStart);
			try {
				Thread.sleep(wait > 10 ? wait : 10);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		paintScreen(g);
	}

	protected void sizeChanged(int w, int h) {
		updateSize();
		InputQueue.updateClip();
	}

	/** 1 = hidden, 2 = shown; a hidden canvas drops the keys it holds. */
	public void onCommand(int command) {
		if (command == 1) {
			releaseKeys();
		}
	}

	/** The frame loop starts when the canvas is first shown. */
	public void showNotify() {
		// Keeps a second loop thread from starting when the canvas is shown again.
		if (!this.running) {
			this.running = true;
			new Thread(this).start();
		}
		onCommand(2);
	}

	public void hideNotify() {
		onCommand(1);
	}

	/** 3 ends the MIDlet. */
	public void changeState(int state) {
		if (state == 3) {
			// Clearing running ends the loop after its current frame.
			this.running = false;
			this.midlet.notifyDestroyed();
		}
	}

	/** 1: the width left 240, so the game pauses; 2: it came back. */
	public void setRotation(int rotation) {
		onCommand(rotation == 1 ? 1 : 2);
	}

	public void refresh() {
		repaint();
	}

	// ---- keys

	protected void keyPressed(int keyCode) {
		queueKey(toLogicKey(keyCode));
	}

	protected void keyReleased(int keyCode) {
		int key = toLogicKey(keyCode);
		// Keys that map to 0 queue no release.
		if (key != 0) {
			queueKey(-key);
		}
	}

	/**
	 * Called on the event thread while pollKeys drains on the loop thread; both lock this.
	 */
	private synchronized void queueKey(int key) {
		if (key != 0 && this.keyCount < this.keys.length) {
			this.keys[this.keyCount++] = key;
		}
	}

	/** Digits 0..9 give 16..25, soft keys 27 and 29, clear 3, FIRE 21, other game actions their own value. */
	private int toLogicKey(int keyCode) {
		// KEY_NUM0..KEY_NUM9 are the consecutive codes of '0'..'9'. '5' gives 21, the same code as
		// FIRE.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return keyCode - KEY_NUM0 + 16;
		}
		switch (keyCode) {
		case -6:
			return 27;
		case -7:
			return 29;
		case -8:
			return 3;
		}
		int action = 0;
		// getGameAction throws IllegalArgumentException for an invalid key code. Such keys map to
		// 0 and are dropped.
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		return action == FIRE ? 21 : action;
	}

	/** Drops every queued key and ends held actions. */
	public synchronized void releaseKeys() {
		this.keyCount = 0;
		if (Screen.listener != null) {
			Screen.listener.keyReleased(0);
		}
	}

	/** Sends the queued keys to the logic; a key on the pause screen only resumes. */
	public void pollKeys() {
		int[] pending;
		synchronized (this) {
			// Copied under the lock and handled outside it, so the event thread never waits on the
			// logic.
			pending = new int[this.keyCount];
			System.arraycopy(this.keys, 0, pending, 0, this.keyCount);
			this.keyCount = 0;
		}
		for (int i = 0; i < pending.length; i++) {
			// The press that resumes is consumed. Releases still reach the logic.
			if (pending[i] > 0 && GameScreen2.paused) {
				GameScreen2.paused = false;
				Screen.listener.resume();
			} else if (pending[i] > 0) {
				Screen.listener.keyPressed(pending[i]);
			} else {
				Screen.listener.keyReleased(-pending[i]);
			}
		}
	}

	// ---- pointer

	protected void pointerPressed(int x, int y) {
		// Kind 1 is press, 2 drag and 3 release. The first argument is 0 for all three.
		InputQueue.push((byte) 0, x, y, (byte) 1, System.currentTimeMillis());
	}

	protected void pointerDragged(int x, int y) {
		InputQueue.push((byte) 0, x, y, (byte) 2, System.currentTimeMillis());
	}

	protected void pointerReleased(int x, int y) {
		InputQueue.push((byte) 0, x, y, (byte) 3, System.currentTimeMillis());
	}

	// ---- strings

	public void setLanguage(int id) {
		this.strings = SpriteLoader.openStrings(id);
	}

	public String getString(int id) {
		return this.strings.getString(id);
	}

	public String getText(int id) {
		return getString(id);
	}

	// ---- raw resource reader

	public static byte readRawByte() {
		// ImageCache.getSize must run first. Reading past the end throws
		// ArrayIndexOutOfBoundsException.
		return rawData[rawPos++];
	}

	public static boolean readRawBoolean() {
		return readRawByte() != 0;
	}

	// ---- pixels

	/** Copies a w x h block at (srcX, srcY) of src, whose rows are srcX + w long, into dst. */
	public static void copyRegion(int[] src, int[] dst, int dstOff, int dstScan, int srcX, int srcY, int w, int h) {
		for (int row = 0; row < h; row++) {
			// The row stride is srcX + w. With srcX 4 and w 10 the stride is 14, so block row 2
			// starts at (srcY + 2) * 14 + 4.
			System.arraycopy(src, (srcY + row) * (srcX + w) + srcX, dst, dstOff + row * dstScan, w);
		}
	}

	public static void drawPixels(Graphics g, int[] pixels, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
		g.drawRGB(pixels, offset, scan, x, y, w, h, alpha);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}
}
