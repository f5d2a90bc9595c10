package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A frame: here the drawing target that sprites and paints draw into.
 */
public class Frame {
	public Graphics graphics;

	public Frame() {
	}

	public static Frame target(Graphics g) {
		Frame f = new Frame();
		f.graphics = g;
		return f;
	}
}
