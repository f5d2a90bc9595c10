package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawer. The glyph sets carry no character map, so the text is drawn with the device font
 * whose size matches the chosen set: A large, B medium, C small.
 */
public final class Font {
	public Frame[] frames;
	private javax.microedition.lcdui.Font font = javax.microedition.lcdui.Font.getFont(0, 0, javax.microedition.lcdui.Font.SIZE_MEDIUM);

	public final void setGlyphs(Frame[] glyphs) {
		this.frames = glyphs;
		int size = javax.microedition.lcdui.Font.SIZE_MEDIUM;
		// Matched by array identity. Any other set, or null, gives medium.
		if (glyphs != null && glyphs == GameScreen2.buttonsA) {
			size = javax.microedition.lcdui.Font.SIZE_LARGE;
		} else if (glyphs != null && glyphs == GameScreen2.buttonsC) {
			size = javax.microedition.lcdui.Font.SIZE_SMALL;
		}
		this.font = javax.microedition.lcdui.Font.getFont(0, javax.microedition.lcdui.Font.STYLE_BOLD, size);
	}

	public final void setFont(Frame[] glyphs) {
		setGlyphs(glyphs);
	}

	/**
	 * Always false, because text is drawn with the device font.
	 */
	public final boolean isImageFont() {
		return false;
	}

	public final int getHeight() {
		return this.font.getHeight();
	}

	/** Height of a text whose lines are split by '\n'. */
	public final int getHeight(String text) {
		int lines = 1;
		// Counts '\n' only: "a\nb\n" is three lines, since a trailing newline adds an empty one.
		for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
			lines++;
		}
		return lines * getHeight();
	}

	public final int getWidth(String text) {
		return this.font.stringWidth(text);
	}

	public final int measureText(String text) {
		return getWidth(text);
	}

	public final int charWidth(char c) {
		return this.font.charWidth(c);
	}

	/** The anchor is read as the glyph fonts do: HCENTER or RIGHT, then BOTTOM or BASELINE; anything else is left / top. */
	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		if (text == null) {
			return;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			// HCENTER is tested before RIGHT. A text 60 wide at x 120 starts at 90.
			x -= getWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= getWidth(text);
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			// BOTTOM moves up by the full font height, BASELINE by the baseline position.
			y -= getHeight();
		} else if ((anchor & Graphics.BASELINE) != 0) {
			y -= this.font.getBaselinePosition();
		}
		g.setFont(this.font);
		// Overwrites the colour and font of g.
		g.setColor(0xFF6600);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawText(Graphics g, String text, int x, int y, int anchor) {
		drawString(g, text, x, y, anchor);
	}

	public final void drawSubstring(Graphics g, String text, int start, int length, int x, int y, int anchor) {
		// length counts from start: start 2 and length 3 draw chars 2..4.
		drawString(g, text.substring(start, start + length), x, y, anchor);
	}
}
