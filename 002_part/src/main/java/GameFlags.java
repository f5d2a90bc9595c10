/**
 * The music controller: GameView resumes the music through enter after loading and after a pause,
 * pauses it through render and releases it through exit. Its statics hold the sound settings.
 */
public final class GameFlags extends GameState {

	/** Music may be resumed after loading and after a pause. */
	public static boolean enabled = true;
	/** 0 to 100 in steps of 25; 0 means the music is off. */
	public static int volume = 100;
	/** Music is on: cleared at volume 0 and while the in-game menu is open. */
	public static boolean soundOn = true;

	public void update() {
	}

	public void render() {
		// The music is stopped, not closed, so a later enter can resume it.
		if (AppConfig.soundPlayer != null)
			AppConfig.soundPlayer.stop();
	}

	public void enter() {
		// A volume of 0 is checked again inside SoundPlayer.play.
		if (soundOn && AppConfig.soundPlayer != null)
			AppConfig.soundPlayer.play();
	}

	public void exit() {
		// After close the player is dropped, so nothing plays until a track is loaded again.
		if (AppConfig.soundPlayer != null)
			AppConfig.soundPlayer.close();
	}
}
