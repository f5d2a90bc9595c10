package com.dorrenix.smartbunny._gamebase;

import java.util.Vector;

import com.dorrenix.minifc.miniawt.Application;

import unnamed.Sprite;

/**
 * Slides sprites to their targets, 25 frames a second, then puts every moved sprite back in its
 * own place: the board cells stay fixed, and the pieces are placed on their new cells after.
 */
public class Mover {
	private Vector sprites = new Vector();
	private Vector moves = new Vector();

	public Mover(GameEngine engine) {
	}

	public void moveSprite(Sprite s, int toX, int toY) {
		sprites.addElement(s);
		// The start position is taken when the move is added, not when it is played.
		moves.addElement(new int[] { s.x, s.y, toX, toY });
	}

	/** Mode -1 (animation off) plays no frames. */
	public void playAnimation(int mode, boolean wait, float seconds) {
		// At 25 frames a second with 40 ms per frame, 0.5 s gives 12 frames.
		int frames = mode == -1 ? 0 : (int) (seconds * 25);
		for (int f = 1; f <= frames; f++) {
			for (int i = 0; i < sprites.size(); i++) {
				int[] m = (int[]) moves.elementAt(i);
				Sprite s = (Sprite) sprites.elementAt(i);
				// Integer steps, with the last frame landing exactly on the target: from 0 to 100
				// over 12 frames, frame 3 is at 25.
				s.x = m[0] + (m[2] - m[0]) * f / frames;
				s.y = m[1] + (m[3] - m[1]) * f / frames;
			}
			GameEngine.tick();
			Application.sleep(40);
		}
		// Every sprite goes back to its start, so the caller must place the pieces afterwards.
		for (int i = 0; i < sprites.size(); i++) {
			int[] m = (int[]) moves.elementAt(i);
			Sprite s = (Sprite) sprites.elementAt(i);
			s.x = m[0];
			s.y = m[1];
		}
		sprites.removeAllElements();
		moves.removeAllElements();
		// Ends raising in every scene, not just for the sprites moved here.
		Images.raised.removeAllElements();
	}

	public void animate(int mode, boolean wait, float seconds) {
		playAnimation(mode, wait, seconds);
	}
}
