/**
 * The opening screen (state 0): shows the title line of the about text (string 15) on a plain
 * background for two seconds, then asks for the main menu.
 */
public final class SplashScreen extends GameState {

	private int shownMs = 0;
	private boolean done = false;

	public void update() {
		shownMs += deltaMs;
		// done makes requestState(1) happen once, though update keeps being called.
		if (shownMs >= 2000 && !done) {
			done = true;
			AppConfig.screenManager.requestState(1);
		}
	}

	public void render() {
		bufferGraphics.setColor(0x0C2358);
		bufferGraphics.fillRect(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);
		// The text is centred horizontally. y is its top edge, at mid-screen.
		font.drawString(15, (AppConfig.screenWidth - font.getStringWidth(15)) >> 1, AppConfig.screenHeight >> 1);
	}

	public void enter() {
	}

	public void exit() {
	}
}
