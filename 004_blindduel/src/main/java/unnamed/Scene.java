package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.dorrenix.minifc.miniawt.Component;
import com.dorrenix.minifc.miniawt.PointerListener;
import com.dorrenix.smartbunny._gamebase.GameEngine;
import com.dorrenix.smartbunny._gamebase.Images;

/**
 * A layer of a page: a box at originX,originY holding sprites in page order; later sprites are
 * drawn over and hit before earlier ones.
 */
public class Scene extends Component {
	public PointerListener listener;
	public MessageListener owner;
	public GameEngine engine;
	public boolean visible = true;
	/**
	 * A color of -1 means the box is not filled.
	 */
	public int originX, originY, width, height, color = -1;
	public Group group = new Group();

	public Sprite findSprite(String name) {
		for (int i = 0; i < group.childCount; i++) {
			Sprite s = (Sprite) group.getChild(i);
			// Gives the first sprite with the name, in page order.
			if (s.node.toString().equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** The topmost visible sprite at x,y (scene coordinates), or null. */
	public Sprite hit(int x, int y) {
		// Searched from the end, so a later sprite wins over one beneath it.
		for (int i = group.childCount - 1; i >= 0; i--) {
			Sprite s = (Sprite) group.getChild(i);
			// The right and bottom edges are outside the box.
			if (s.visible != 0 && x >= s.x && y >= s.y && x < s.x + s.width && y < s.y + s.height) {
				return s;
			}
		}
		return null;
	}

	/** Draws the scene; sprites being moved (Images.prepare) are drawn last, over the others. */
	public void paint(Frame hdc) {
		Graphics g = hdc.graphics;
		if (color != -1) {
			g.setColor(color);
			g.fillRect(originX, originY, width, height);
		}
		Vector raised = Images.raised;
		// Pass 0 draws the sprites that are not raised and pass 1 the raised ones, so moving
		// pieces end up on top.
		for (int pass = 0; pass < 2; pass++) {
			for (int i = 0; i < group.childCount; i++) {
				Sprite s = (Sprite) group.getChild(i);
				if (raised.contains(s) == (pass == 1)) {
					// With an engine set, drawing goes through engine.paintSprite.
					if (engine != null) {
						engine.paintSprite(s, hdc, true, originX, originY, 1f, true);
					} else {
						s.draw(hdc, true, originX, originY, 1f, true);
					}
				}
			}
		}
	}
}
