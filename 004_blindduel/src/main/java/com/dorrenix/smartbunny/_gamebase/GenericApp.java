package com.dorrenix.smartbunny._gamebase;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import com.dorrenix.minifc.miniawt.Application;

/**
 * The game's MIDlet. It holds the page engine (pPage) and the game engine (pCanvas), shows one
 * page at a time and runs the game loop, which handles the input the canvas posts, so the game's
 * blocking animations draw while they run. This is a trial build: the player's actions are counted
 * (kept in the record store) and play stops at maxTrialAction.
 */
public abstract class GenericApp extends Application implements Runnable {
	public BaseEngine pPage;
	public GameEngine pCanvas;
	public int maxTrialAction;
	public String guiBase = "/gui/";
	public boolean disableAllAnimation;
	public float playTime;
	public int score;

	private BaseEngine current;
	private Thread loop;
	private boolean paused;
	private Vector events = new Vector();
	private int actionCount = -1;

	protected void startApp() {
		// On resume after a pause, the current engine is shown again.
		if (current != null) {
			Display.getDisplay(this).setCurrent(current);
		}
		paused = false;
		// Only one loop thread is started. A later startApp only clears paused.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
		paused = true;
	}

	protected void destroyApp(boolean unconditional) {
		// Clearing loop makes run() leave its loop at the next check.
		loop = null;
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Shows the engine with the page, loading the page when it is not loaded. */
	public void showPage(BaseEngine e, String page) {
		if (current != null) {
			current.unloadScene();
		}
		// A different page clears loaded so the page is rebuilt. The same page is rebuilt only
		// while loaded is still false.
		if (!page.equals(e.pageName)) {
			e.loaded = false;
		}
		e.pageName = page;
		current = e;
		e.init();
		if (!e.loaded) {
			e.loadScene();
		}
		Display.getDisplay(this).setCurrent(e);
	}

	public void run() {
		if (current == null) {
			showPage(pPage, guiBase + "MainEntry.txt");
		}
		long last = System.currentTimeMillis();
		while (loop == Thread.currentThread()) {
			// Every queued event is handled before the update. While paused, events stay queued.
			while (!paused && events.size() > 0) {
				int[] ev = (int[]) events.elementAt(0);
				events.removeElementAt(0);
				if (ev[0] == 0) {
					current.pointer(ev[1], ev[2]);
				} else {
					current.key(ev[1]);
				}
			}
			long now = System.currentTimeMillis();
			if (!paused && current.loaded) {
				// dt is in seconds, e.g. 40 ms gives 0.04.
				current.update((now - last) / 1000f);
			}
			// last moves on even while paused, so a resume brings no large time step.
			last = now;
			current.repaint();
			// A 40 ms sleep gives about 25 loop passes a second.
			sleep(40);
		}
	}

	/** Input from the canvas: {0, x, y} a pointer release, {1, key} a key press. */
	void post(int[] event) {
		events.addElement(event);
	}

	/** Counts one player action; true when the trial limit is reached. */
	public boolean updateActionCounter() {
		// Loads the stored count on the first call, before incrementing.
		reachedMaxActionCount();
		actionCount++;
		try {
			RecordStore rs = RecordStore.openRecordStore("trial", true);
			// Stored as two big-endian bytes, e.g. 300 becomes {1, 44}. Counts above 65535 wrap.
			byte[] b = { (byte) (actionCount >> 8), (byte) actionCount };
			if (rs.getNumRecords() == 0) {
				rs.addRecord(b, 0, 2);
			} else {
				// Record id 1 is the first record added to the store.
				rs.setRecord(1, b, 0, 2);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return reachedMaxActionCount();
	}

	public boolean reachedMaxActionCount() {
		// -1 means the count has not been read from the store yet. A read failure leaves it at 0.
		if (actionCount < 0) {
			actionCount = 0;
			try {
				RecordStore rs = RecordStore.openRecordStore("trial", true);
				if (rs.getNumRecords() > 0) {
					byte[] b = rs.getRecord(1);
					actionCount = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
				}
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		return actionCount >= maxTrialAction;
	}
}
