/*
 * Main menu page. Constructing it also creates the GameScene as app.pCanvas. While the page name
 * contains MainEntry, update animates each visible MainMenu entry from a static clock, which each
 * such update advances by dt.
 */
package com.dorrenix.smartbunny.blindduel;

import com.dorrenix.minifc.miniawt.Screen;
import com.dorrenix.smartbunny._gamebase.BaseEngine;
import com.dorrenix.smartbunny._gamebase.GenericApp;

import unnamed.Group;
import unnamed.Loader;
import unnamed.Menu;
import unnamed.MathUtil;
import unnamed.Settings;
import unnamed.Sprite;

public final class MainPage extends BaseEngine {

	private static float menuTime = 0;

	public MainPage(GenericApp app) {
		super(app);

		app.pCanvas = new GameScene(app);
	}

	public final void loadScene() {
		super.loadScene();

		Loader.load(this);
	}

	public final void update(float dt) {

		String p = getPageName();
		if (p.indexOf("MainEntry") != -1) {
			// Update menu indicator effect.
			Menu menu = (Menu) findObject("MainMenu");
			float t = menuTime;
			Group group = menu.group;
			for (int i = 0, childCount = group.childCount, offsetBase = Screen
					.scale(16); i < childCount; i++) {
				Sprite sprite = (Sprite) group.getChild(i);
				if (sprite.visible == 0) {
					continue;
				}
				if (!Settings.simpleMenu) {
					// For a state-1 entry the x nudge is (int)((sin(10t) + 0.5) * 2), added to the
					// scale(16) base: 3 when sin gives 1, and 1 when it gives 0.
					int offset = (int) ((MathUtil.sin(t * 10f) + 0.5f) * 2f);
					sprite.offsetX = offsetBase
							+ ((sprite.state == 1) ? Screen.scale(offset) : 0);
				} else {
					// Simple menus instead shift a state-1 entry down by one unit while sin(10t)
					// is positive.
					sprite.offsetY = ((sprite.state == 1) ? (MathUtil
							.sin(t * 10f) > 0 ? 1 : 0)
							: 0) != 0 ? 1 : 0;
				}
			}
			menuTime += dt;
		}
	}
}
