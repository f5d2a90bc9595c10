package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen manager: holds the logic screens, switches between them and sends them the key codes.
 */
public final class GameLogic {
	private Screen[] screens;
	private GameGlobals globals;
	private int current = -1;

	public final void init(int count, GameGlobals globals) {
		this.globals = globals;
		this.screens = new Screen[count];
		// Screens reach the globals and this manager through these statics, so init must run
		// before any screen is used.
		Screen.payload = globals;
		Screen.listener = this;
	}

	public final void addScreen(int index, Screen screen, TickTimer timer) {
		if (timer != null) {
			screen.timer = timer;
		}
		// A null timer keeps the timer the screen already has.
		this.screens[index] = screen;
	}

	/** Releases the current screen and loads the new one. */
	public final void switchScreen(int index, boolean active) {
		if (this.current >= 0) {
			// The old screen is deactivated before current changes; the first switch has none.
			this.screens[this.current].onActive(false);
		}
		this.current = index;
		// A freshly switched screen gets onFocus(false); resume() calls onFocus(true) instead.
		this.screens[index].onFocus(false);
		this.screens[index].onActive(active);
	}

	public final void showScreen(int index, boolean active) {
		switchScreen(index, active);
	}

	public final void render(Graphics g) {
		if (this.current >= 0) {
			this.screens[this.current].render(g);
		}
	}

	public final void keyPressed(int key) {
		if (this.current >= 0) {
			this.screens[this.current].onIndex(key);
		}
	}

	/** A released key ends any held action (auto-fire, held aim). */
	public final void keyReleased(int key) {
		// The key code is ignored; any release clears keyHeld.
		this.globals.keyHeld = false;
	}

	public final void pause() {
		this.globals.keyHeld = false;
	}

	public final void resume() {
		if (this.current >= 0) {
			this.screens[this.current].onFocus(true);
		}
	}

	public final int getState() {
		return this.current;
	}
}
