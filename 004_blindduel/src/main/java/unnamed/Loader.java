package unnamed;

import javax.microedition.lcdui.Display;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.smartbunny._gamebase.BaseEngine;
import com.dorrenix.smartbunny._gamebase.GameEngine;

/**
 * Finishes loading an engine's page: marks it loaded, makes it the shown screen and draws it once.
 */
public class Loader {
	public static void load(BaseEngine e) {
		// loaded is set first so the game loop starts calling update on this engine.
		e.loaded = true;
		Display.getDisplay(e.app).setCurrent(e);
		// The game loop waits (a second at most) until the screen shows the page.
		for (int i = 0; i < 50 && !e.isShown(); i++) {
			Application.sleep(20);
		}
		// Draws the page once so it shows before the loop's next pass.
		GameEngine.tick();
	}
}
