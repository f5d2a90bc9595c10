package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image to paint with; it is its own renderer. */
public class Paint {
	public int width, height;
	/**
	 * The paint is its own renderer, which is what Sprite.draw calls through.
	 */
	public Paint renderer = this;
	private Image image;

	public Paint(Image image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	public void draw(Frame hdc, int x, int y) {
		hdc.graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Draws the image stretched to w x h (nearest pixel). */
	public void draw(Frame hdc, int x, int y, int w, int h) {
		// The whole image is read on every call.
		int[] src = new int[width * height];
		image.getRGB(src, 0, width, 0, 0, width, height);
		int[] dst = new int[w * h];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				// Nearest source pixel: stretching width 10 to 20, target column 5 reads column 5
				// * 10 / 20 = 2.
				dst[j * w + i] = src[(j * height / h) * width + i * width / w];
			}
		}
		// processAlpha true keeps the image's transparent pixels.
		hdc.graphics.drawRGB(dst, 0, w, x, y, w, h, true);
	}
}
