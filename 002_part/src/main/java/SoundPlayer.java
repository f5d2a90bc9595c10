import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the looping music: track 1 in the menu, track 2 in the game, at GameFlags.volume. Every
 * media error is swallowed, so the game runs the same where there is no sound device.
 */
public final class SoundPlayer {

	private Player player = null;

	/** Loads a track without starting it; any track loaded before is closed. */
	public void load(int track) {
		// Only one player exists at a time.
		close();
		try {
			InputStream in = getClass().getResourceAsStream("/7s_track" + track + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			// A loop count of -1 repeats the track until it is stopped.
			player.setLoopCount(-1);
			player.prefetch();
		} catch (Throwable e) {
			player = null;
		}
	}

	public void play(int track) {
		load(track);
		play();
	}

	/** Starts the loaded track, unless the volume is 0. */
	public void play() {
		if (player == null || GameFlags.volume <= 0)
			return;
		try {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			// Some devices offer no VolumeControl; on those the track plays at the device level.
			// GameFlags.volume is already on its 0 to 100 scale.
			if (control != null)
				control.setLevel(GameFlags.volume);
			player.start();
		} catch (Throwable e) {
		}
	}

	/** Sets the volume and starts the music if it is on. */
	public void applyVolume() {
		if (GameFlags.soundOn)
			play();
	}

	public void stop() {
		try {
			if (player != null)
				player.stop();
		} catch (Throwable e) {
		}
	}

	public void pause() {
		stop();
	}

	public void close() {
		try {
			if (player != null)
				player.close();
		} catch (Throwable e) {
		}
		// After this, stop and play do nothing until the next load.
		player = null;
	}
}
