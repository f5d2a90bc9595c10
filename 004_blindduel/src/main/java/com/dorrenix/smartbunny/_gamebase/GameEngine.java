package com.dorrenix.smartbunny._gamebase;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Component;

import unnamed.MessageListener;
import unnamed.Paint;
import unnamed.Scene;
import unnamed.Sprite;

/**
 * The game engine: a page with the game scene, a help scene and a message box (sprites
 * txtMessage, btnYes, btnNo, btnOk), paints, fonts and sounds.
 */
public class GameEngine extends BaseEngine implements MessageListener {
	public Scene sceneGame, sceneHelp, sceneMessageBox;
	public Image focusLine, focusOutline, focusMenu;
	public Images images = new Images();
	public GenericApp settings;

	private Hashtable paints = new Hashtable();
	private String messageId;

	public GameEngine(GenericApp app) {
		super(app);
		settings = app;
	}

	/** Draws the current engine at once; the game's blocking loops call it for each frame. */
	public static void tick() {
		// currentScene is the engine whose init ran last, which is the one showPage showed.
		BaseEngine e = currentScene;
		if (e != null) {
			e.repaint();
			// serviceRepaints waits for the paint to finish, so each frame reaches the screen
			// before the caller sleeps.
			e.serviceRepaints();
		}
	}

	/** The image NAME.png under the gui base. */
	public Paint loadPaint(String name) {
		// Paints are cached by name. A failed load is not cached, so it is tried again on the next
		// call and returns null meanwhile.
		Paint p = (Paint) paints.get(name);
		if (p == null) {
			try {
				p = new Paint(Image.createImage(app.guiBase + name + ".png"));
				paints.put(name, p);
			} catch (IOException e) {
			}
		}
		return p;
	}

	/** The device font for a named font; the bright one stands out. */
	public Font getFont(String name) {
		return name.indexOf("Bright") != -1 ? Font.getFont(Font.FACE_PROPORTIONAL,
				Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM) : Font.getFont(
				Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/** Plays /sounds/NAME.wav; silent where there is no sound device. */
	public void playSound(String name) {
		// Any failure, including a missing file or no media support, is swallowed so that play
		// goes on.
		try {
			Player p = Manager.createPlayer(getClass().getResourceAsStream(
					"/sounds/" + name + ".wav"), "audio/x-wav");
			p.start();
		} catch (Throwable t) {
		}
	}

	/** Shows the message box: type 0 with OK, type 1 with Yes and No. */
	public void showMessage(String text, String id, int type) {
		sceneMessageBox.findSprite("txtMessage").setText(text);
		// type doubles as the visibility flag: type 1 shows Yes and No and hides OK (1 - 1 = 0),
		// and type 0 does the reverse. type must be 0 or 1.
		sceneMessageBox.findSprite("btnYes").visible = type;
		sceneMessageBox.findSprite("btnNo").visible = type;
		sceneMessageBox.findSprite("btnOk").visible = 1 - type;
		messageId = id;
		sceneMessageBox.visible = true;
		repaint();
	}

	/** Game-over and trial messages lead back to the main menu. */
	public void onMessage(String message, String args) {
		// Both arguments are ignored: every answer leads to MainEntry.txt.
		app.showPage(app.pPage, app.guiBase + "MainEntry.txt");
	}

	/** A message box button closes the box and answers its owner; others run their action. */
	public void onPointerReleased(Component e, int x, int y, int divide) {
		// Only sprites whose names start with "btn" answer. The owner gets the message id and the
		// button name, e.g. "btnYes".
		if (e == sceneMessageBox && focus.node.indexOf("btn") == 0) {
			sceneMessageBox.visible = false;
			sceneMessageBox.owner.onMessage(messageId, focus.node.toString());
		} else {
			super.onPointerReleased(e, x, y, divide);
		}
	}

	/** The sprite of the last tap. */
	public Sprite pickSprite() {
		return focus;
	}

	public void paintSprite(Sprite sprite, Object g, boolean paintChildren, int x, int y,
			float alpha, boolean inScreen) {
		sprite.draw(g, paintChildren, x, y, alpha, inScreen);
	}

	/** The trial limit is reached: a modal message whose OK leaves the game. */
	public void onTrialExpired() {
		showMessage(Application.LT_TEXT("TRIAL_EXPIRED",
				"Trial version: the limit of moves has been reached."), "MSG_TRIAL_EXPIRED", 0);
	}

	public void endGame() {
		// Ending the game shows the trial message, whose OK leads back to the main menu.
		onTrialExpired();
	}
}
