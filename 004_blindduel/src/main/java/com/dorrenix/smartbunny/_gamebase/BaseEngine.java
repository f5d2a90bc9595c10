package com.dorrenix.smartbunny._gamebase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.dorrenix.minifc.miniawt.Component;
import com.dorrenix.minifc.miniawt.Screen;

import unnamed.Frame;
import unnamed.Menu;
import unnamed.Scene;
import unnamed.Settings;
import unnamed.Sprite;

/**
 * An engine shows pages on a full-screen canvas. A page is a text file under the gui base, one
 * object a line, "kind;name;key=value;...": kind scene or menu opens a layer, kind sprite adds a
 * sprite to the last layer; keys x, y, w, h, offsetX, offsetY (design pixels), color, textColor
 * (hex RGB), visible (0/1), text, action. Actions: page:FILE (menu page), game:FILE (game page),
 * show:SCENE, hide, set:SETTING, exit.
 */
public class BaseEngine extends Canvas {
	public GenericApp app;
	public boolean loaded;
	public static BaseEngine currentScene;

	String pageName;
	private Hashtable objects = new Hashtable();
	private Vector scenes = new Vector();
	protected Sprite focus;

	public BaseEngine(GenericApp app) {
		this.app = app;
		setFullScreenMode(true);
		Screen.width = getWidth();
		Screen.height = getHeight();
	}

	public void init() {
		currentScene = this;
	}

	/** Builds the page's objects afresh from its file. */
	public void loadScene() {
		// The new page is built in fresh tables and swapped in at the end, so paint and input keep
		// using the old page until the new one is complete.
		Hashtable objs = new Hashtable();
		Vector scs = new Vector();
		Scene sc = null;
		focus = null;
		String data = read(pageName);
		// Lines end at '\n', and the last one may end at the end of the data. trim() also strips a
		// trailing '\r'.
		for (int p = 0, e; p < data.length(); p = e + 1) {
			e = data.indexOf('\n', p);
			if (e < 0) {
				e = data.length();
			}
			String line = data.substring(p, e).trim();
			// Blank lines and lines starting with '#' are skipped.
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			// q is the first ';' and r the second. With no second ';' the name runs to the line
			// end, e.g. "menu;main" has a name and no fields.
			int q = line.indexOf(';'), r = line.indexOf(';', q + 1);
			String kind = line.substring(0, q);
			String name = line.substring(q + 1, r < 0 ? line.length() : r);
			Sprite s = new Sprite(name);
			// Each pass takes the field between r+1 and the next ';' or the line end. A field
			// without '=' is not accepted here.
			while (r >= 0) {
				q = r + 1;
				r = line.indexOf(';', q);
				String kv = line.substring(q, r < 0 ? line.length() : r);
				set(s, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			// A sprite line must come after a scene or menu line, since it joins the last layer,
			// sc.
			if (kind.equals("sprite")) {
				sc.group.add(s);
				// Setting items show their current value as soon as the page loads, without
				// switching it.
				if (s.action != null && s.action.startsWith("set:")) {
					showSetting(s, false);
				}
				// The first sprite of a menu starts focused.
				if (sc instanceof Menu && focus == null) {
					(focus = s).state = 1;
				}
				objs.put(name, s);
			} else {
				// Any kind other than sprite opens a layer, and only "menu" makes a Menu. The
				// layer's box is taken from the sprite parsed from the same line, so x, y, w and h
				// arrive already scaled.
				sc = kind.equals("menu") ? new Menu() : new Scene();
				sc.originX = s.x;
				sc.originY = s.y;
				sc.width = s.width;
				sc.height = s.height;
				sc.color = s.color;
				sc.visible = s.visible != 0;
				scs.addElement(sc);
				objs.put(name, sc);
			}
		}
		objects = objs;
		scenes = scs;
	}

	private static void set(Sprite s, String k, String v) {
		if (k.equals("text")) {
			s.setText(v);
		} else if (k.equals("action")) {
			s.action = v;
		} else if (k.endsWith("olor")) {
			int c = Integer.parseInt(v, 16);
			if (k.equals("color")) {
				s.color = c;
			} else {
				s.textColor = c;
			}
		} else {
			// visible is a plain 0/1 flag and is not scaled. Every other numeric key is in design
			// pixels.
			int n = Integer.parseInt(v);
			if (k.equals("visible")) {
				s.visible = n;
				return;
			}
			n = Screen.scale(n);
			if (k.equals("x")) {
				s.setPosition(n, s.y);
			} else if (k.equals("y")) {
				s.setPosition(s.x, n);
			} else if (k.equals("w")) {
				s.setSize(n, s.height);
			} else if (k.equals("h")) {
				s.setSize(s.width, n);
			} else if (k.equals("offsetX")) {
				s.offsetX = n;
			} else {
				s.offsetY = n;
			}
		}
	}

	private String read(String name) {
		try {
			InputStream in = getClass().getResourceAsStream(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[512];
			// Reads until read() returns 0 or -1.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			// A read failure gives an empty page with no objects.
			return "";
		}
	}

	public void unloadScene() {
	}

	public void update(float dt) {
	}

	public String getPageName() {
		return pageName;
	}

	public Object findObject(String name) {
		return objects.get(name);
	}

	protected void paint(Graphics g) {
		// Clears to black, then paints the layers in page order, so later layers cover earlier
		// ones.
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		Frame hdc = Frame.target(g);
		Vector scs = scenes;
		for (int i = 0; i < scs.size(); i++) {
			Scene sc = (Scene) scs.elementAt(i);
			if (sc.visible) {
				sc.paint(hdc);
			}
		}
	}

	/** The topmost visible layer: it takes all input, so a message box or help is modal. */
	private Scene topScene() {
		for (int i = scenes.size() - 1; i >= 0; i--) {
			Scene sc = (Scene) scenes.elementAt(i);
			if (sc.visible) {
				return sc;
			}
		}
		return null;
	}

	protected void pointerReleased(int x, int y) {
		// Input is queued for the game loop thread and not handled here. That keeps the canvas
		// free to paint while the game runs blocking animations.
		app.post(new int[] { 0, x, y });
	}

	protected void keyPressed(int key) {
		app.post(new int[] { 1, key });
	}

	/** A tap: the hit sprite of the top layer takes the focus, then its listener or action runs. */
	void pointer(int x, int y) {
		Scene sc = topScene();
		// The tap is turned into scene coordinates by subtracting the layer's origin.
		Sprite s = sc == null ? null : sc.hit(x - sc.originX, y - sc.originY);
		// A tap on no sprite leaves the focus where it was.
		if (s == null) {
			return;
		}
		if (focus != null) {
			focus.state = 0;
		}
		(focus = s).state = 1;
		// A layer with a listener takes the tap instead of the engine's action.
		if (sc.listener != null) {
			sc.listener.onPointerReleased(sc, x, y, 0);
		} else {
			onPointerReleased(sc, x, y, 0);
		}
		repaint();
	}

	/** Menus move their focus with up/down and choose with fire. */
	void key(int key) {
		Scene sc = topScene();
		if (sc instanceof Menu) {
			int a = getGameAction(key);
			if (a == UP || a == DOWN) {
				focus = ((Menu) sc).move(a == UP ? -1 : 1);
			} else if (a == FIRE && (focus = ((Menu) sc).focused()) != null) {
				onPointerReleased(sc, 0, 0, 0);
			}
			repaint();
		}
	}

	/** Runs the action of the focused sprite. */
	public void onPointerReleased(Component e, int x, int y, int divide) {
		// This runs the action of focus, not of e. pointer and key set focus before calling here.
		String a = focus.action;
		if (a == null) {
			return;
		}
		if (a.startsWith("page:")) {
			// Page files are relative to guiBase, e.g. "page:Options.txt" shows
			// "/gui/Options.txt".
			app.showPage(app.pPage, app.guiBase + a.substring(5));
		} else if (a.startsWith("game:")) {
			app.showPage(app.pCanvas, app.guiBase + a.substring(5));
		} else if (a.startsWith("show:")) {
			((Scene) findObject(a.substring(5))).visible = true;
		} else if (a.equals("hide")) {
			((Scene) e).visible = false;
		} else if (a.startsWith("set:")) {
			showSetting(focus, true);
		} else if (a.equals("exit")) {
			app.exit();
		}
	}

	/** Shows a setting's value in its item's text, switching it first when flip is set. */
	private void showSetting(Sprite s, boolean flip) {
		String n = s.action.substring(4);
		boolean on;
		if (n.equals("simpleMenu")) {
			// XOR with flip: false leaves the value as it is, true toggles it.
			on = Settings.simpleMenu ^= flip;
		} else if (n.equals("colorText")) {
			on = Settings.colorText ^= flip;
		} else {
			// Any other setting name switches app.disableAllAnimation.
			on = app.disableAllAnimation ^= flip;
		}
		// Only the text before the first ':' is kept, so repeated calls replace the suffix:
		// "Sound" becomes "Sound: on", then "Sound: off".
		int c = s.text.indexOf(':');
		s.setText((c < 0 ? s.text : s.text.substring(0, c)) + (on ? ": on" : ": off"));
	}
}
