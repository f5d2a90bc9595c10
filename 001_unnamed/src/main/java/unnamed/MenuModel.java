package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List and text page widget of the menu scene, the pause menu and the language list. Each page
 * has a cursor, an optional list of rows (label id and the page it leads to), a title, select and
 * back targets and two soft-key labels. A page without rows shows the scroller text
 * (GameScreen2.hud), the block laid out in GameScreen2.controls, or the gallery.
 */
public final class MenuModel {

	/** Height and top of the GameScreen2.controls block laid out for the page set up next. */
	public static int textHeight;
	public static int textTop;

	/** Gallery pictures 1..5 are the images from this id on. */
	public static final int GALLERY_IMAGE = 17408;

	private static final int LIST = 0, HUD = 1, CONTROLS = 2, GALLERY = 3;

	public Cursor[] cursors;
	/** Rows of the page last set up or drawn. */
	public MenuItem[] entries;
	/** The box that holds the rows and texts. */
	public Rect area;
	public int topY;

	private GameGlobals globals;
	private MenuItem[][] rows;
	private int[] titles, selectTargets, backTargets, leftKeys, rightKeys, kinds, textTops, textXs;
	private int padding = 8, scroll, spacing, insetX, insetY;
	private int galleryShown;

	public MenuModel(GameGlobals globals) {
		this.globals = globals;
		// Fourteen pages. Every per-page array is indexed 0..13.
		int n = 14;
		cursors = new Cursor[n];
		rows = new MenuItem[n][];
		titles = new int[n];
		selectTargets = new int[n];
		backTargets = new int[n];
		leftKeys = new int[n];
		rightKeys = new int[n];
		kinds = new int[n];
		textTops = new int[n];
		textXs = new int[n];
		for (int i = 0; i < n; i++) {
			cursors[i] = new Cursor();
			rows[i] = new MenuItem[0];
			// -1 means no title, target or soft key.
			titles[i] = selectTargets[i] = backTargets[i] = leftKeys[i] = rightKeys[i] = -1;
		}
		entries = rows[0];
		area = new Rect();
		// The box starts 64 from the top and ends 64 from the bottom. A 320-high screen gives a
		// 192-high box.
		area.setRect(0, 64, GameGlobals.screenWidth, GameGlobals.screenHeight - 128);
		topY = area.y;
		// render replaces this on each draw; until then readers see an empty array, not null.
		if (GameScreen2.buttonRects == null) {
			GameScreen2.buttonRects = new int[0];
		}
	}

	/**
	 * Sets up a page: row labels and targets, title, select target (pages without rows), back
	 * target and soft keys; -1 means none. The fifth value is not used.
	 */
	public final void configure(int page, int[] labels, int[] targets, int titleId, int unused, int count, int selectTarget, int backTarget, int leftKey, int rightKey) {
		setup(page, labels, targets, titleId, count, selectTarget, backTarget, leftKey, rightKey, 0);
		// Only page 12 without rows becomes the gallery. Other pages keep the kind setup chose.
		if (page == 12 && labels == null) {
			kinds[page] = GALLERY;
		}
	}

	/** Pause menu form of configure; its confirm text is laid out an eighth narrower. */
	public final void setItems(int page, int[] labels, int[] targets, int titleId, int unused, int count, int selectTarget, int backTarget, int leftKey, int rightKey) {
		// Text x is screenWidth / 16, which is 15 on a 240-wide screen.
		setup(page, labels, targets, titleId, count, selectTarget, backTarget, leftKey, rightKey, GameGlobals.screenWidth >> 4);
	}

	/** Language list form of configure. */
	public final void load(int page, int[] labels, int[] targets, int titleId, int unused, int count, int selectTarget, int backTarget, int leftKey, int rightKey) {
		setup(page, labels, targets, titleId, count, selectTarget, backTarget, leftKey, rightKey, 0);
	}

	private void setup(int page, int[] labels, int[] targets, int titleId, int count, int selectTarget, int backTarget, int leftKey, int rightKey, int textX) {
		// Without labels there are no rows, whatever count says. With labels, count must not
		// exceed their length or that of targets.
		if (labels == null) {
			count = 0;
		}
		rows[page] = new MenuItem[count];
		for (int i = 0; i < count; i++) {
			rows[page][i] = new MenuItem();
			rows[page][i].id = labels[i];
			rows[page][i].target = targets == null ? -1 : targets[i];
		}
		titles[page] = titleId;
		selectTargets[page] = selectTarget;
		backTargets[page] = backTarget;
		leftKeys[page] = leftKey;
		rightKeys[page] = rightKey;
		// A confirm text laid out just before (textHeight set) is drawn instead of the hud text.
		kinds[page] = count > 0 ? LIST : (textHeight > 0 ? CONTROLS : HUD);
		// textTop as it is now; it is used only for a CONTROLS page.
		textTops[page] = textTop;
		textXs[page] = textX;
		// Cleared so a later page without rows shows the hud unless a new block is laid out.
		textHeight = 0;
		// entries follows the last page set up until render switches it.
		entries = rows[page];
		sync(page);
	}

	/** Replaces the labels of a page's first rows. */
	public final void setItems(int page, int[] labels, int count) {
		// Only existing rows change, and their targets stay.
		for (int i = 0; i < count && i < rows[page].length; i++) {
			rows[page][i].id = labels[i];
		}
	}

	public final void setLabels(int page, int[] labels, int count) {
		setItems(page, labels, count);
	}

	public final void moveUp(int page) {
		int n = rows[page].length;
		if (n > 0) {
			// Wraps: up from row 0 of 5 goes to 4. Adding n keeps the value non-negative.
			cursors[page].value = (cursors[page].value + n - 1) % n;
		}
		// Runs on pages without rows too, so the shared index always follows this cursor.
		sync(page);
	}

	public final void moveDown(int page) {
		int n = rows[page].length;
		if (n > 0) {
			cursors[page].value = (cursors[page].value + 1) % n;
		}
		sync(page);
	}

	public final void handleLeft(int page) {
		moveUp(page);
	}

	public final void handleRight(int page) {
		moveDown(page);
	}

	/** The touch code and the scenes read the highlighted row under these names too. */
	private void sync(int page) {
		GameScreen2.selectedIndex = cursors[page].value;
		GameGlobals.highlightedRow = cursors[page].value;
	}

	public final boolean canGoBack(int page) {
		return backTargets[page] != -1;
	}

	public final int getBackTarget(int page) {
		return backTargets[page];
	}

	public final boolean hasParent(int page) {
		return canGoBack(page);
	}

	public final int parentOf(int page) {
		return getBackTarget(page);
	}

	/** A page with rows leads where its highlighted row does, any other page to its select target. */
	public final int getSelectTarget(int page) {
		MenuItem[] list = rows[page];
		if (list.length == 0) {
			return selectTargets[page];
		}
		int i = cursors[page].value;
		// An out-of-range cursor gives -1, as does a row without a target.
		return i >= 0 && i < list.length ? list[i].target : -1;
	}

	public final boolean canSelect(int page) {
		return getSelectTarget(page) != -1;
	}

	public final int childOf(int page) {
		return getSelectTarget(page);
	}

	public final boolean hasChild(int page) {
		return canSelect(page);
	}

	public final void setPadding(int padding) {
		this.padding = padding;
	}

	public final void setColumns(int padding) {
		setPadding(padding);
	}

	public final void setScroll(int scroll) {
		this.scroll = scroll;
	}

	public final void setRow(int scroll) {
		setScroll(scroll);
	}

	/** The row count is the one configure is given. */
	public final void setItemCount(int count) {
	}

	public final void setCount(int count) {
		setItemCount(count);
	}

	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/** Horizontal inset of the highlight and gap between the box top and the first row. */
	public final void setInsets(int x, int y) {
		insetX = x;
		insetY = y;
	}

	public final void setSize(int x, int y) {
		setInsets(x, y);
	}

	public final void setRange(int x, int y) {
		setInsets(x, y);
	}

	public final void release() {
		rows = null;
		entries = null;
	}

	/**
	 * Draws the page: title, rows with the highlight (and their touch bands), or its text, or the
	 * gallery; then the soft keys.
	 */
	public final void render(Graphics g, int page) {
		GameScreen2 screen = GameScreen2.instance;
		Font font = screen.textDrawer;
		int w = GameGlobals.screenWidth;
		entries = rows[page];
		int n = entries.length;
		if (n == 0) {
			if (kinds[page] == HUD) {
				screen.hud.drawText(g, area.y + insetY, true);
			} else if (kinds[page] == CONTROLS) {
				GameScreen2.controls.draw(g, textXs[page], textTops[page], Graphics.TOP | Graphics.HCENTER);
			} else {
				drawGallery(g);
			}
			// Resets the clip that text or gallery drawing may have set, so the title and soft
			// keys draw in full.
			g.setClip(0, 0, w, GameGlobals.screenHeight);
		}
		if (titles[page] != -1) {
			font.setFont(GameScreen2.buttonsA);
			// The title sits 8 pixels above the box.
			font.drawString(g, GameScreen2.texts.get(titles[page]), w >> 1, area.y - font.getHeight() - 8, Graphics.TOP | Graphics.HCENTER);
		}
		font.setFont(GameScreen2.buttonsB);
		// bands[i] is the top y of row i, kept for touch hit tests.
		int[] bands = new int[n];
		// Row pitch: lineSpacing 20, padding 8 and spacing 0 give 28.
		int step = GameGlobals.lineSpacing + padding + spacing;
		for (int i = 0; i < n; i++) {
			int y = area.y + insetY + scroll + i * step;
			bands[i] = y;
			if (i == cursors[page].value) {
				g.setColor(0xffffff);
				// The highlight is GameScreen2.margin tall and inset by insetX on both sides.
				ExtendedUi.fillRoundRect(g, area.x + insetX, y, area.width - (insetX << 1), GameScreen2.margin, 10, 10);
			}
			// Centred in the row: with margin 30 and a font 16 high, the label sits 7 below the
			// row top.
			font.drawString(g, GameScreen2.texts.get(entries[i].id), w >> 1, y + ((GameScreen2.margin - font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
		}
		GameScreen2.buttonRects = bands;
		g.setClip(0, 0, w, GameGlobals.screenHeight);
		globals.drawSoftKeys(leftKeys[page], rightKeys[page], g);
	}

	public final void draw(Graphics g, int page) {
		render(g, page);
	}

	public final void drawMenu(Graphics g, int page) {
		render(g, page);
	}

	/** The picture shown is drawn only once unlocked; the scene covers a locked one. */
	private void drawGallery(Graphics g) {
		int n = GameScene.gallerySelection;
		// Loaded only when the selection changes or the image was dropped, not on every frame.
		if (GameGlobals.logoImage == null || galleryShown != n) {
			// Selection n shows image GALLERY_IMAGE + n - 1.
			GameGlobals.logoImage = SpriteLoader.loadImage(GALLERY_IMAGE + n - 1);
			galleryShown = n;
		}
		// A selection above picturesUnlocked is loaded but not drawn. At -1, after clear(), none
		// is drawn.
		if (n <= GameGlobals.picturesUnlocked) {
			g.drawImage(GameGlobals.logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(GameGlobals.backImage, GameScreen2.buttonX[GameScreen2.BOTTOM_MID_LEFT], GameScreen2.buttonY[GameScreen2.BOTTOM_MID_LEFT], Graphics.TOP | Graphics.LEFT);
		g.drawImage(GameGlobals.nextImage, GameScreen2.buttonX[GameScreen2.BOTTOM_MID_RIGHT], GameScreen2.buttonY[GameScreen2.BOTTOM_MID_RIGHT], Graphics.TOP | Graphics.LEFT);
	}
}
