package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One frame of a frame table: a region (x, y, width, height) of a shared image, drawn at an
 * offset. Also serves as a drawing target that wraps a Graphics.
 */
public class Frame {
	/**
	 * Set only by target().
	 */
	public Graphics graphics;

	public int[] pixels;
	public int x;
	public int y;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public Image image;

	public Frame() {
	}

	public static Frame target(Graphics g) {
		Frame f = new Frame();
		f.graphics = g;
		return f;
	}

	/** Fields in table order: offset x, offset y, x, y, width, height. */
	public void setAttributes(short[] values) {
		this.offsetX = values[0];
		this.offsetY = values[1];
		this.x = values[2];
		this.y = values[3];
		this.width = values[4];
		this.height = values[5];
	}

	/** Copies this frame's geometry and image into another frame. */
	public void attach(Frame other) {
		other.offsetX = this.offsetX;
		other.offsetY = this.offsetY;
		other.x = this.x;
		other.y = this.y;
		other.width = this.width;
		other.height = this.height;
		other.image = this.image;
	}

	/** Horizontal mirroring (transforms 2 and 3) mirrors the offset too. */
	public int getOffsetX(int transform) {
		// With offsetX -5 and width 20 the frame spans -5..15, and mirrored it spans -15..5.
		return (transform & 2) != 0 ? -this.offsetX - this.width : this.offsetX;
	}

	/** Vertical mirroring (transforms 1 and 3) mirrors the offset too. */
	public int getOffsetY(int transform) {
		return (transform & 1) != 0 ? -this.offsetY - this.height : this.offsetY;
	}

	public void setAlpha(int alpha) {
	}

	public void draw(Graphics g, int x, int y, int transform) {
		g.drawRegion(this.image, this.x, this.y, this.width, this.height, transform,
				x + getOffsetX(transform), y + getOffsetY(transform), Graphics.TOP | Graphics.LEFT);
	}

	public static void initImage(Frame[] frames, char imageId, byte[] palette) {
		// One image is loaded and shared by every frame of the set.
		Image image = SpriteLoader.loadImage(imageId, palette);
		for (int i = 0; i < frames.length; i++) {
			frames[i].image = image;
		}
	}

	/** Turns each frame into an AlphaSprite holding its own pixels. */
	public static void prepareFrames(Frame[] frames) {
		for (int i = 0; i < frames.length; i++) {
			Frame f = frames[i];
			// Frames already converted are kept, so a second call changes nothing.
			if (!(f instanceof AlphaSprite)) {
				// Captures from (0, 0) to the frame's far corner, so the row stride is x + width,
				// as copyRegion expects. With x 10, width 20, y 5 and height 8 this is 30 * 13 =
				// 390 ints.
				f.pixels = new int[(f.x + f.width) * (f.y + f.height)];
				f.image.getRGB(f.pixels, 0, f.x + f.width, 0, 0, f.x + f.width, f.y + f.height);
				frames[i] = new AlphaSprite(f);
			}
		}
	}

	/** Mirrors in place: bit 1 of t flips left-right, bit 0 top-bottom (Sprite transforms 0..3). */
	public static void transformPixels(int[] p, int w, int h, int t) {
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				// Each pair swaps once: a < b skips the second visit and any pixel that maps to
				// itself.
				int tr = (t & 1) != 0 ? h - 1 - row : row;
				int tc = (t & 2) != 0 ? w - 1 - col : col;
				int a = row * w + col;
				int b = tr * w + tc;
				if (a < b) {
					int swap = p[a];
					p[a] = p[b];
					p[b] = swap;
				}
			}
		}
	}

	/**
	 * Byte form of the int mirror above, with the same indexing.
	 */
	public static void transformPixels(byte[] p, int w, int h, int t) {
		for (int row = 0; row < h; row++) {
			for (int col = 0; col < w; col++) {
				int tr = (t & 1) != 0 ? h - 1 - row : row;
				int tc = (t & 2) != 0 ? w - 1 - col : col;
				int a = row * w + col;
				int b = tr * w + tc;
				if (a < b) {
					byte swap = p[a];
					p[a] = p[b];
					p[b] = swap;
				}
			}
		}
	}
}
