package com.dorrenix.smartbunny._gamebase;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.Sprite;

/**
 * Image loading, and the sprites raised for a move: a scene draws them over the others until the
 * Mover has played the move.
 */
public class Images {
	/**
	 * The list is shared by every scene and emptied at the end of Mover.playAnimation.
	 */
	public static Vector raised = new Vector();

	public static void prepare(Sprite s) {
		raised.addElement(s);
	}

	public static void release(Sprite s) {
		// Adds the sprite to raised exactly as prepare does.
		prepare(s);
	}

	public Image loadImage(String base, String name, boolean flag) {
		try {
			return Image.createImage(base + name);
		} catch (IOException e) {
			// A missing image gives null.
			return null;
		}
	}
}
