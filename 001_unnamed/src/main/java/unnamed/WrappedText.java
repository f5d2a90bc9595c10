package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Word-wraps text into line ranges for a font and draws only the lines inside the clip.
 */
public final class WrappedText
{
	private static final char[] DEFAULT_BREAK_CHARS;
	static {
		DEFAULT_BREAK_CHARS = new char[]{' ', '@', '-'};
	}
	/** String comprising and fully defining the displayed text. */
	private String text;

	/** Display font to use for this instance. */
	private Font font;

	/** Height of a single line before spacing is added. */
	private int lineHeight;

	/** Number of extra vertical pixels to add after a line of text. */
	private int lineSpacing;

	/** Breakable text field width */
	private int width;

	/** Characters at which a line may be broken. */
	private char[] breakChars;

	/** Start index and length of each line, two entries per line. */
	private short[] lineRanges;

	private int alpha = 255;

	public WrappedText(ExtendedUi pm)
	{
		reset();
		
	}

	/**
	 * Draws the lines of text that fall inside the clip area.
	 */
	public final void draw(Graphics g, int localX, int mask, int FORMAT)
	{
		if (this.text != null)
		{
			if (font.isImageFont())
			{
				// set alpha values on the font frames
				if (alpha != 255)
				{
					setAllFrames(font.frames, alpha);
				}
			}

			int x = localX;
			if ((FORMAT & Graphics.HCENTER) == Graphics.HCENTER)
			{
				// The anchor shifts to the middle or right edge of the wrap width, matching the
				// FORMAT anchor the font is given.
				x += width >> 1;
			}
			else if ((FORMAT & Graphics.RIGHT) == Graphics.RIGHT)
			{
				x += width;
			}

			// this code culls text outside of display bounds
			{
				int clipY = g.getClipY();
				int clipHeight = g.getClipHeight();
				int space = getLineStep();
				int startLine = 0;
				if (mask < clipY)
				{
					// Skips whole lines above the clip; for example, with a clip top 50 px below
					// the text top and a line step of 12, drawing starts at line 4.
					startLine = (clipY - mask) / space;
					mask += startLine * space;
				}
				int startIndex = startLine << 1;
				int endY = clipY + clipHeight;

				for (int i = startIndex, length = this.lineRanges.length; i < length; i += 2, mask += space)
				{
					if (mask > endY)
					{
						break;	// skip the rest of the text as they are all outside the visible area
					}
					final short start = lineRanges[i];
					final short count = lineRanges[i + 1];

					if(count>0)
						font.drawSubstring(g, text, start, count, x, mask, FORMAT);
				}
			}
		}
	}

	/**
	 * Parse passed string and word-wrap the text by given width.
	 * @return number of lines needed to display this text
	 */
	public final int layoutText(Font font, String text, int wrapWidth)
	{
		this.text = text;
		this.width = wrapWidth;
		int charCount = text.length();

		// font properties
		this.font = font;
		this.lineHeight = this.font.getHeight();

		// fill line data array; first time run sizes it, second time populates it
		short[] lineRanges = null;

		// Two passes share the same wrapping logic. The first only counts lines to size the array,
		// and the second fills in start and length.
		for (int pass = 0; pass < 2; pass++)
		{
			int ixout = 0;
			int end;
			boolean hard;
			int skip;

			for (int start = 0; start < charCount; start = end + (hard ? skip : 0))
			{
				end = start;
				hard = false;
				skip = 1;

				// figure out where to put the next line break
				int charWidth;
				// Even if one character is wider than wrapWidth, it is still placed on a line, so
				// the loop always moves forward.
				for (int lineWidth = 0; lineWidth <= wrapWidth && end < charCount; lineWidth += charWidth, end++)
				{
					char c = text.charAt(end);

					// A single leading space is dropped from each line, but not a run of spaces.
					if ((start == end) && (c == ' '))
					{
						// remove the initial space character of a line
						start++;
						if (++end >= charCount) break;
						c = text.charAt(end);
					}
					if ((c=='\n')||(c=='\r'))
					{
						skip = 1;
						if (c == '\r' && end + 1 < charCount && text.charAt(end + 1) == '\n')
						{
							skip = 2;
						}
						hard = true;
						break;
					}

					charWidth = this.font.charWidth(c);
					if (lineWidth + charWidth > wrapWidth)
					{
						break;
					}
				}

				if(!hard && (end < charCount))
				{

					// we had to split a line by width; now look for the last occurrence of a wrap character
					int bestend = -1;
					for (int j = 0; j < this.breakChars.length; j++)
					{
						char b = this.breakChars[j];
						// The search starts at start+1, so a line never breaks at its first
						// character.
						int chunkEnd = TextUtil.lastIndexOf(text, b, start + 1, end);
						if (bestend < chunkEnd)
						{
							// NB accept one trailing minus, but do not break at digit-minus-digit (range)
							if ((b != '-') || (chunkEnd + 1 >= charCount) || !Character.isDigit(text.charAt(chunkEnd + 1)))
							{
								bestend = chunkEnd;
							}
						}
					}
					// A wrap point is used only when it lies strictly inside the line; otherwise
					// the width split stands.
					if ((bestend != -1) && (bestend > start) && (bestend < end))
					{
						end = bestend;
						if (text.charAt(bestend) == ' ')
						{
							// break at the space and skip over it for the next line
							hard = true;
						}
						else
						{
							// move past the break character
							end++;
							hard = false;
						}
					}
				}

				if (lineRanges != null)
				{
					lineRanges[ixout] = (short)start;
					// Stored as shorts, so texts longer than 32767 characters would wrap around.
					lineRanges[ixout + 1] = (short)(end - start);
				}

				ixout += 2;
			}

			if (lineRanges == null)
			{
				lineRanges = new short[ixout];
			}
		}

		this.lineRanges = lineRanges;

		return getLineCount();
	}

	/** @returns total height of this text */
	public final int getHeight()
	{
		return getLineStep() * getLineCount();
	}	 

	/** @returns number of lines of text */
	public final int getLineCount()
	{
		return this.lineRanges.length >> 1;
	}

	/** @returns total size, including spacing, of each line */
	private int getLineStep()
	{
		return this.lineHeight + lineSpacing;
	}

	/** Reset this class. */
	public final void reset()
	{
		this.text = null;
		this.lineSpacing = 0;
		this.lineHeight = 0;
		this.width = 0;
		this.font = null;
		// An empty array rather than null keeps getLineCount and draw valid before any layout.
		this.lineRanges = new short[0];
		this.breakChars = DEFAULT_BREAK_CHARS;
	}



	private static void setAllFrames(Frame[] frames , int alpha)
	{
		Frame.prepareFrames(frames);

		for (int i=0; i<frames.length; i++)
		{
			frames[i].setAlpha(alpha);
		}
	}

}
