/*
 * Draws a frame's pixels with a whole-sprite opacity. It keeps one working ARGB copy of the pixels
 * and rewrites it in place only when the requested transform or alpha changes. The constructor
 * copies the source frame's region into pixels. draw shifts the position by the transform's
 * offsets, then drawWithTransform brings pixels to the requested transform and alpha before
 * passing them to ExtendedUi.drawPixels. When the pixels hold partial alpha, the original alpha
 * bytes are kept in alphaMask, so each fade scales from the source values and not from an already
 * faded one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AlphaSprite extends Frame {

	/**
	 * Requested opacity as a byte. The value -1 stands for 255 (opaque), and 0 makes draw return
	 * without drawing anything.
	 */
	private byte alpha;
	
	/**
	 * Alpha currently baked into pixels. It is 0 until the first fade is applied, and -1 once
	 * buildMask has normalised the pixels.
	 */
	private byte appliedAlpha;
	private byte appliedTransform;
	
	private int[] pixels;
	
	private byte[] alphaMask;

	private AlphaSprite() {
		super();
		this.alpha = -1;
	}

	public AlphaSprite(Frame frame) {
		this();
		frame.attach(this);
		copyPixels(frame);
	}

	private void copyPixels(Frame frame) {
		// The buffer is sized from this.width and this.height as they stand after
		// frame.attach(this) in the constructor.
		this.pixels = new int[this.width * this.height];
		ExtendedUi.copyRegion(frame.pixels, this.pixels, 0, this.width, frame.x, frame.y, this.width, this.height);
	}

	private void applyAlpha() {
		if (this.alpha == 0) {
			return;
		}
		int factor;
		if (this.appliedAlpha == 0) {
			if ((this.alpha & 0xFF) == 255) {
				return;
			}
			buildMask();
			this.appliedAlpha = -1;
		}
		int index;
		if (this.alphaMask != null) {
			// Scales each mask byte by alpha+1 and keeps only the top byte. For mask 255 and alpha
			// 127: 255*128 = 32640, whose high byte after << 16 is 127.
			factor = (this.alpha & 0xFF) + 1 << 16;
			for (index = this.pixels.length - 1; index >= 0; index--) {
				this.pixels[index] = (((this.alphaMask[index] & 0xFF) * factor & 0xFF000000) | (this.pixels[index] & 0xFFFFFF));
			}

		} else {
			// Every pixel here has an alpha byte equal to appliedAlpha, or is the 0xFF00FF key.
			// XOR with alpha^appliedAlpha therefore swaps the old alpha for the new one, while the
			// key keeps top byte 0.
			factor = (this.alpha ^ this.appliedAlpha) << 24;

			for (index = this.pixels.length - 1; index >= 0; index--) {
				int pixel;
				if ((pixel = this.pixels[index]) != 0xFF00FF) {
					this.pixels[index] = (pixel ^ factor);
				}
			}

		}

		this.appliedAlpha = this.alpha;
	}

	private void buildMask() {
		int hasPartialAlpha = 0;
		int index;
		for (index = this.pixels.length - 1; index >= 0; index--) {
			int pixelAlpha;
			// Any alpha strictly between 0 and 255 needs the mask. If every alpha is exactly 0 or
			// 255, the cheaper XOR path is enough.
			if (((pixelAlpha = this.pixels[index] >>> 24) != 0) && (pixelAlpha != 255)) {
				hasPartialAlpha = 1;
				break;
			}
		}

		if (hasPartialAlpha != 0) {
			this.alphaMask = new byte[this.pixels.length];

			for (index = this.pixels.length - 1; index >= 0; index--) {
				this.alphaMask[index] = ((byte) (this.pixels[index] >>> 24));
			}

		} else {
			// With no partial alpha, visible pixels are forced to 0xFF alpha, and fully
			// transparent ones become the 0xFF00FF key that the XOR path skips.
			for (index = this.pixels.length - 1; index >= 0; index--) {
				int pixel;
				if (((pixel = this.pixels[index]) & 0xFF000000) != 0) {
					this.pixels[index] = (0xFF000000 | pixel & 0xFFFFFF);
				} else {
					this.pixels[index] = 0xFF00FF;
				}
			}

		}
	}

	/**
	 * Draws the sprite with the given transform at the specified position.
	 * 
	 * @param g
	 *            Destination graphics.
	 * @param x
	 *            Destination x-coordinate.
	 * @param y
	 *            Destination y-coordinate.
	 * @param transform
	 *            Transform to apply.
	 */
	public final void draw(Graphics g, int x, int y, int transform) {
		if (this.alpha == 0) {
			return;
		}
		x += getOffsetX(transform);
		y += getOffsetY(transform);
		drawWithTransform(g, x, y, transform);
	}

	private void drawWithTransform(Graphics g, int x, int y, int transform) {
		if (this.appliedTransform != transform) {
			applyTransform(transform);
		}
		if (this.alpha != this.appliedAlpha) {
			applyAlpha();
		}
		ExtendedUi.drawPixels(g, this.pixels, 0, this.width, x, y, this.width, this.height, true);
	}

	public final void setAlpha(int value) {
		this.alpha = (byte) value;
	}

	public final Frame asImage() {
		return this;
	}

	private void applyTransform(int transform) {
		// Passes the XOR of the stored and requested transform codes, so the pixels change from
		// their current orientation. The mask gets the same change so it stays aligned with the
		// pixels.
		Frame.transformPixels(this.pixels, this.width, this.height, this.appliedTransform ^ transform);
		if (this.alphaMask != null) {
			Frame.transformPixels(this.alphaMask, this.width, this.height, this.appliedTransform ^ transform);
		}
		this.appliedTransform = (byte) transform;
	}

	public final boolean isReady() {
		return true;
	}
}
