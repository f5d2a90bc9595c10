/*
 * Shows wrapped text in a window of visibleLines rows and scrolls it one line per call. setText
 * turns "<br>" into newlines, wraps the text to layout.width, and enables scrolling only when the
 * lines exceed the window. scroll moves scrollOffset between zero and minus the hidden height,
 * updating the up and down flags as it goes. drawText draws the text shifted by scrollOffset
 * inside a clip, draws an arrow for each flag that is set, and stores arrow button positions in
 * GameScreen2.buttonX and buttonY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {

	private WrappedText textBox;

	private GameScreen2 engine;

	public int textHeight = 0;
	
	public int scrollOffset = 0;
	
	public TextLayout layout;

	private int visibleLines = 10;

	public boolean scrollingUp;

	public boolean scrollingDown;

	private boolean scrollable = false;

	public int margin;

	public boolean useFontHeight;

	public TextScroller(GameScreen2 engine) {

		this.engine = engine;
		layout = new TextLayout();
		
		// The side margin grows with screen width. A 240-wide screen gets 40, leaving 160 for
		// text; a 176-wide screen gets 20, leaving 136.
		if (GameGlobals.screenWidth >= 240) {
			this.margin = 40;
		} else if (GameGlobals.screenWidth >= 176) {
			this.margin = 20;
		} else {
			this.margin = 10;
		}
		
		layout.width = GameGlobals.screenWidth - this.margin * 2;
		this.reset();
		this.useFontHeight = false;
	}

	private void reset() {
		this.scrollOffset = 0;
		this.scrollable = false;
		this.useFontHeight = false;
	}

	public final void drawText(Graphics graphics, int top, boolean showArrows) {

		int areaHeight = GameGlobals.lineSpacing * visibleLines;
		int clipX = GameGlobals.screenWidth - this.layout.width >> 1;
		int baseY = top;
		this.engine.textDrawer.setFont(GameScreen2.buttonsB);
		
		// The clip is one pixel wider on each side and visibleLines font heights tall, so lines
		// scrolled outside the window are cut off.
		graphics.setClip(clipX - 1, baseY, layout.width + 2, this.engine.textDrawer.getHeight() * visibleLines);
		this.textBox.draw(graphics, GameGlobals.screenWidth - layout.width >> 1, baseY + this.scrollOffset, 1);
		
		if (showArrows) {
			if (this.scrollingUp) {
				// The arrow image holds two frames side by side. x centres one half-width frame,
				// and the up arrow sits two image heights above the text.
				drawArrow(graphics, GameGlobals.screenWidth - (GameGlobals.arrowImage.getWidth() >> 1) >> 1, baseY - (GameGlobals.arrowImage.getHeight() << 1) + 0, true);
			}

			if (this.scrollingDown) {
				drawArrow(graphics, GameGlobals.screenWidth - (GameGlobals.arrowImage.getWidth() >> 1) >> 1,
						baseY + areaHeight + GameGlobals.arrowImage.getHeight() + 0, false);
			}
		}

		// Button positions are stored even when the arrows are hidden.
		GameScreen2.buttonX[GameScreen2.TOP_LEFT] = (GameGlobals.screenWidth - (GameGlobals.arrowImage.getWidth() >> 1) >> 1) - 25;
		GameScreen2.buttonY[GameScreen2.TOP_LEFT] = baseY - (GameGlobals.arrowImage.getHeight() << 1) - 30;
		GameScreen2.buttonX[GameScreen2.TOP_LEFT_ALT] = (GameGlobals.screenWidth - (GameGlobals.arrowImage.getWidth() >> 1) >> 1) - 25;
		GameScreen2.buttonY[GameScreen2.TOP_LEFT_ALT] = baseY + areaHeight + GameGlobals.arrowImage.getHeight();
	}

	public final void setText(String text, int lines) {
		this.visibleLines = lines;
		// The first call creates the text box; later calls instead reset the offset, the flags and
		// the box.
		if (this.textBox == null) {
			this.textBox = new WrappedText(this.engine);
		} else {
			this.reset();
			this.textBox.reset();
		}
		
		this.engine.textDrawer.setFont(GameScreen2.buttonsB);
		this.textHeight = this.engine.textDrawer.getHeight();
		StringBuffer buffer;
		TextUtil.replaceAll(buffer = new StringBuffer(text), "<br>", "\n");
		this.textBox.layoutText(this.engine.textDrawer, buffer.toString(), this.layout.width);
		
		// Scrolling is enabled only when there are more lines than visibleLines. It then starts at
		// the top with only the down direction allowed.
		if (this.engine.textDrawer.getHeight() * this.textBox.getLineCount() > this.engine.textDrawer.getHeight() * this.visibleLines) {
			this.scrollable = true;
			this.scrollingUp = false;
			this.scrollingDown = true;
		} else {
			this.scrollable = false;
			this.scrollingUp = false;
			this.scrollingDown = false;
		}
	}

	public final void scroll(boolean up) {
		if (!this.scrollable) {
			return;
		}

		// Each direction moves only while its flag is set, by textHeight per call.
		if (up) {
			if (this.scrollingUp) {
				this.scrollOffset += this.textHeight;
				if (this.scrollOffset >= 0) {
					this.scrollOffset = 0;
					this.scrollingDown = true;
					this.scrollingUp = false;
					return;
				}

				this.scrollingUp = true;
				this.scrollingDown = true;
			}
		} else {
			int lineHeight = 0;
			if (this.useFontHeight) {
				lineHeight = this.engine.textDrawer.getHeight();
			} else {
				lineHeight = this.textHeight;
			}

			if (this.scrollingDown) {
				this.scrollOffset -= this.textHeight;
				// With 14 lines, 10 visible and 12 px lines, the down flag clears at -48, after
				// four calls.
				if (this.scrollOffset <= -(lineHeight * (this.textBox.getLineCount() - this.visibleLines))) {
					this.scrollingDown = false;
					this.scrollingUp = true;
					return;
				}

				this.scrollingUp = true;
				this.scrollingDown = true;
			}
		}
	}

	private static void drawArrow(Graphics graphics, int x, int y, boolean up) {

		// Clips to a single half-width frame. For the down arrow the image shifts left so its
		// right frame shows. The clip stays narrowed after this returns.
		graphics.setClip(x, y, GameGlobals.arrowImage.getWidth() >> 1, GameGlobals.arrowImage.getHeight());
		if (up) {
			graphics.drawImage(GameGlobals.arrowImage, x, y, 20);
		} else {
			graphics.drawImage(GameGlobals.arrowImage, x - (GameGlobals.arrowImage.getWidth() >> 1), y, 20);
		}
	}
}
