import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyph-atlas font: 141 glyphs in 20x20 cells, 12 to a row, and a string table whose entries are
 * glyph indices. In the strings, token 0 is a space and a place to wrap, 300 a new line and 301 a
 * return to the start x. Digits are glyphs 13 to 22.
 */
public final class BitmapFont {

	/**
	 * There is one advance width per glyph, 141 in all. A token of 141 or more, other than 300 and
	 * 301, is outside this table.
	 */
	private static final byte[] WIDTHS = {
		3, 4, 5, 10, 7, 10, 3, 7, 7, 4, 7, 4, 8, 8, 5, 8, 8, 9, 8, 8,
		8, 8, 8, 4, 4, 8, 8, 8, 8, 8, 7, 7, 8, 8, 4, 7, 9, 7, 12, 9,
		8, 8, 8, 8, 7, 8, 8, 8, 12, 8, 8, 8, 4, 8, 8, 6, 8, 8, 7, 8,
		8, 4, 7, 8, 4, 12, 8, 8, 8, 8, 7, 6, 6, 8, 8, 12, 7, 7, 7, 10,
		10, 8, 8, 8, 8, 8, 8, 8, 11, 8, 7, 7, 7, 7, 5, 5, 6, 6, 9, 8,
		8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 12, 6, 8,
		8, 8, 8, 5, 5, 6, 6, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 7, 7,
		12
	};

	private Graphics graphics;
	private Image atlas = null;
	private short[][] strings;
	private int lineHeight = AppConfig.fontHeight;

	/**
	 * Loads /assetName.png and the string table /assetName.dat (62 entries); type 1 is the one
	 * font kind the puzzle uses.
	 */
	public BitmapFont(Graphics g, String assetName, int type) {
		graphics = g;
		// Exactly 62 strings are read. If the file ends early, the exception leaves the remaining
		// entries null.
		strings = new short[62][];
		try {
			atlas = Image.createImage("/" + assetName + ".png");
		} catch (Exception e) {
			System.out.println("BitmapFont loading " + e);
		}
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + assetName + ".dat"));
			// No single string may be longer than 1000 tokens, or the copy into this buffer fails.
			short[] buffer = new short[1000];
			for (int i = 0; i < strings.length; i++) {
				int count = 0;
				short value;
				// A -1 ends each string and is not stored.
				while ((value = in.readShort()) != -1) {
					buffer[count++] = value;
				}
				strings[i] = new short[count];
				System.arraycopy(buffer, 0, strings[i], 0, count);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("loading strings error " + e);
		}
	}

	public void drawGlyph(int glyph, int x, int y) {
		// Glyph 25 comes from cell column 1, row 2, that is source (20, 40). The region is as wide
		// as the glyph and one line high.
		if (atlas != null)
			graphics.drawRegion(atlas, 20 * (glyph % 12), 20 * (glyph / 12), WIDTHS[glyph], lineHeight, 0, x, y, 0);
	}

	/** Width of a string on one line, each glyph followed by a 1-pixel gap. */
	public int getStringWidth(int id) {
		int width = 0;
		for (int i = 0; i < strings[id].length; i++) {
			// Tokens 300 and 301 add no width. The space, token 0, does.
			if (strings[id][i] < 300)
				width += WIDTHS[strings[id][i]] + 1;
		}
		return width;
	}

	public int getTextWidth(int id) {
		return getStringWidth(id);
	}

	/** Draws a string on one line. */
	public void drawString(int id, int x, int y) {
		for (int i = 0; i < strings[id].length; i++) {
			short glyph = strings[id][i];
			if (glyph < 300) {
				drawGlyph(glyph, x, y);
				x += WIDTHS[glyph] + 1;
			}
		}
	}

	public void drawHighlightedString(int id, int x, int y) {
		drawString(id, x, y);
	}

	public void drawSelectedString(int id, int x, int y) {
		drawString(id, x, y);
	}

	/** Draws a string wrapped at the screen's right margin; new lines start at x. */
	public void drawText(int id, int x, int y) {
		// With Integer.MAX_VALUE as the bottom, the page never ends, so the whole string is drawn.
		drawScrolledText(id, x, y, Integer.MAX_VALUE, 0);
	}

	public void drawWrappedText(int id, int x, int y) {
		drawText(id, x, y);
	}

	public void drawWrappedString(int id, int x, int y) {
		drawText(id, x, y);
	}

	public boolean drawWrappedText(int id, int x, int y, int bottomY, int skipLines) {
		return drawScrolledText(id, x, y, bottomY, skipLines);
	}

	/**
	 * Draws a wrapped string from its line skipLines on, down to bottomY. Returns true when the end
	 * of the string was drawn, false when the page ended first.
	 */
	public boolean drawScrolledText(int id, int startX, int y, int bottomY, int skipLines) {
		short[] s = strings[id];
		int x = startX;
		int i = 0;
		for (; i < s.length && skipLines > 0; i++) {
			// This uses the same wrap test as getTextHeight, so the lines skipped here are the
			// lines counted there. The space's own advance is added before the next word is
			// measured.
			if (s[i] == 300 || (s[i] == 0 && !fits(s, i + 1, x + WIDTHS[0] + 1))) {
				x = startX;
				skipLines--;
			} else if (s[i] != 301) {
				x += WIDTHS[s[i]] + 1;
			}
		}
		// Drawing always starts at the left edge of the first unskipped line.
		x = startX;
		for (; i < s.length; i++) {
			short glyph = s[i];
			if (glyph == 300) {
				x = startX;
				y += lineHeight;
				// An explicit new line stops 10 pixels sooner than a wrap at a space does. Either
				// way the rest of the string stays undrawn.
				if (bottomY - 10 < y)
					return false;
			} else if (glyph == 301) {
				x = startX;
			} else {
				drawGlyph(glyph, x, y);
				x += WIDTHS[glyph] + 1;
				// The space is drawn and advanced first, so x already includes its width when the
				// next word is tested.
				if (glyph == 0 && !fits(s, i + 1, x)) {
					x = startX;
					y += lineHeight;
					if (bottomY < y)
						return false;
				}
			}
		}
		return true;
	}

	/** Height of a string wrapped from startX. */
	public int getTextHeight(int id, int startX) {
		short[] s = strings[id];
		int x = startX;
		// Counting starts at one line, so an empty string is still one line high.
		int height = lineHeight;
		for (int i = 0; i < s.length; i++) {
			if (s[i] == 300 || (s[i] == 0 && !fits(s, i + 1, x + WIDTHS[0] + 1))) {
				x = startX;
				height += lineHeight;
			} else if (s[i] != 301) {
				x += WIDTHS[s[i]] + 1;
			}
		}
		return height;
	}

	public int getWrappedHeight(int id, int startX) {
		return getTextHeight(id, startX);
	}

	/** Draws a number right-aligned at x. */
	public void drawNumber(int value, int x, int y) {
		// Because this is a do-while, value 0 draws "0". value must be 0 or more, since a negative
		// remainder gives a glyph below 13. For 305, the digits 5, 0 and 3 are drawn leftwards
		// from x.
		do {
			int glyph = 13 + value % 10;
			value /= 10;
			x -= WIDTHS[glyph] + 1;
			drawGlyph(glyph, x, y);
		} while (value > 0);
	}

	/** Whether the word from index i on ends left of the right margin (a sixteenth of the width). */
	private boolean fits(short[] s, int i, int x) {
		// A word ends at a space, a new line or the end of the string. Token 301 adds no width.
		for (; i < s.length && s[i] != 0 && s[i] != 300; i++) {
			if (s[i] != 301)
				x += WIDTHS[s[i]] + 1;
		}
		// On a 240-pixel screen the margin is 240 - 15 = 225, and the word must end left of it.
		return x < AppConfig.screenWidth - (AppConfig.screenWidth >> 4);
	}
}
