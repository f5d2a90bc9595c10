package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A page object: a box at x,y (left,top) in its scene, filled with a colour and/or a paint, with
 * text drawn at offsetX,offsetY inside it. State 1 is the focused state.
 */
public class Sprite implements Renderable {
	public int x, y, left, top, width, height;
	public int state;
	public int visible = 1;
	public int offsetX, offsetY;
	/**
	 * A color of -1 means no fill. Text is white unless textColor is given.
	 */
	public int color = -1, textColor = 0xffffff, outlineColor;
	public Paint image;
	public Object tag;
	public Font font, shadowFont;
	public Node node;
	public String text = "", action;

	public Sprite(String name) {
		node = new Node(name);
	}

	public void setPaint(Paint normal, Paint selected, Paint disabled) {
		// Only the normal paint is kept.
		image = normal;
	}

	public void setText(String s) {
		text = s;
	}

	public void setPosition(int x, int y) {
		// left and top copy x and y only here. Code that writes x or y directly leaves them as
		// they were.
		this.x = left = x;
		this.y = top = y;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	/** Draws the sprite with x,y as the origin of its scene. */
	public void draw(Object g, boolean paintChildren, int x, int y, float alpha,
			boolean inScreen) {
		if (visible == 0) {
			return;
		}
		Frame hdc = (Frame) g;
		Graphics gr = hdc.graphics;
		x += this.x;
		y += this.y;
		if (color != -1) {
			gr.setColor(color);
			gr.fillRect(x, y, width, height);
		}
		if (image != null) {
			image.renderer.draw(hdc, x, y);
		}
		// Only sprites with an action draw the focus outline.
		if (state == 1 && action != null) {
			gr.setColor(textColor);
			// Width and height minus one keep the outline inside the box.
			gr.drawRect(x, y, width - 1, height - 1);
		}
		Font f = font != null ? font : Font.getDefaultFont();
		gr.setFont(f);
		gr.setColor(textColor);
		// Text wraps at spaces to the sprite's width.
		int start = 0, ty = y + offsetY, w = width - offsetX;
		while (start < text.length()) {
			int end = text.length();
			// A line that does not fit breaks at the last space that still fits. If even the first
			// word is too wide, it breaks at the first space anyway.
			if (f.stringWidth(text.substring(start)) > w) {
				int sp = text.indexOf(' ', start);
				end = sp == -1 ? end : sp;
				while (sp != -1 && f.stringWidth(text.substring(start, sp)) <= w) {
					end = sp;
					sp = text.indexOf(' ', sp + 1);
				}
			}
			gr.drawString(text.substring(start, end), x + offsetX, ty, Graphics.TOP | Graphics.LEFT);
			ty += f.getHeight();
			// Skips the space at the break. After the last line start passes the end and the loop
			// stops.
			start = end + 1;
		}
	}
}
