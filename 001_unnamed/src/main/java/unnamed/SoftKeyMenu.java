package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound bank: one player per slot, made from a WAV resource. A slot whose player cannot be made
 * (no sound device) stays silent.
 */
public final class SoftKeyMenu {
	private final Player[] players;
	private final boolean[] loaded;
	private boolean enabled = true;

	public SoftKeyMenu(GameScreen2 screen, int capacity) {
		this.players = new Player[capacity];
		this.loaded = new boolean[capacity];
	}

	public final boolean isLoaded(int slot) {
		// This stays true for a slot whose player could not be made.
		return this.loaded[slot];
	}

	/** loops is the play count of the sound. */
	public final void load(int slot, int resourceId, int loops, int priority) {
		// The slot is marked before the player is made, so a failed load still counts as loaded.
		this.loaded[slot] = true;
		try {
			Player p = Manager.createPlayer(new ByteArrayInputStream(SpriteLoader.readBytes(resourceId)), "audio/x-wav");
			p.realize();
			p.prefetch();
			p.setLoopCount(loops);
			this.players[slot] = p;
		} catch (Throwable e) {
			// A null player makes play and isPlaying treat the slot as silent.
			this.players[slot] = null;
		}
	}

	public final boolean isPlaying(int slot) {
		return this.players[slot] != null && this.players[slot].getState() == Player.STARTED;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void play(int slot) {
		// Every other slot is stopped first, so at most one sound plays at a time.
		if (this.enabled && this.players[slot] != null) {
			stop();
			try {
				// Rewinding lets a replayed sound start from its beginning.
				this.players[slot].setMediaTime(0);
				this.players[slot].start();
			} catch (Throwable e) {
			}
		}
	}

	public final void stop() {
		for (int i = 0; i < this.players.length; i++) {
			if (isPlaying(i)) {
				try {
					this.players[i].stop();
				} catch (Throwable e) {
				}
			}
		}
	}
}
