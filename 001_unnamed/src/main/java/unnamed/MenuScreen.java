package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.PoppingManiaMIDlet;

/**
 * Saved data and scores: the progress statics and the local high-score table kept in the record
 * store, the name entry after a game (digit keys with multi-tap letters, or the touch keypad), the
 * submit result and the local and online tables.
 */
public final class MenuScreen {

	private static final String STORE = "PoppingMania";

	private static final int ROWS = 5;

	private static final int MAX_NAME = 8;

	/** Letters of the digit keys '0'..'9'. */
	private static final String[] KEYS = {" 0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};

	/** Keypad slots of GameScreen2 for '1'..'9', '0' and delete. */
	private static final byte[] PAD = {6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

	private static final String[] PAD_LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "<"};

	public GameScreen2 engine;

	public GameGlobals globals;

	public String[] names = new String[ROWS];

	public int[] scores = new int[ROWS];

	/** A multi-tap letter is still open to change by the same key. */
	public boolean keyPending;

	/** Name and score of the last entry, for the online submit. */
	public String submitName = "";

	public int submitScore;

	private StringSlot name = new StringSlot();

	private int score;

	private int lastKey = -1;

	private long lastTap;

	public MenuScreen(GameScreen2 engine, GameGlobals globals) {
		this.engine = engine;
		this.globals = globals;
		for (int i = 0; i < ROWS; i++) {
			names[i] = "";
		}
		try {
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// Only record 1 is used, and it is read in the order save() writes.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// A short or different record throws part-way. Fields read before that keep their
				// new values.
				GameGlobals.savedLevel = in.readByte();
				GameGlobals.savedTotal = in.readInt();
				GameGlobals.challengeStage = in.readByte();
				GameGlobals.picturesUnlocked = in.readByte();
				for (int i = 0; i < ROWS; i++) {
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
				GameGlobals.savedScore = GameGlobals.savedTotal;
				// Progress exists unless everything is at its start value (GameScene.goBack).
				GameGlobals.progressSaved = !(GameGlobals.challengeStage == -1 && GameGlobals.savedLevel <= 1 && GameGlobals.picturesUnlocked < 1);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/** Saves progress, taking the normal-mode level and score from the running game. */
	public final void save() {
		// Only normal mode (0) copies the running level and total. Other modes save the stored
		// values unchanged.
		if (GameGlobals.gameMode == 0) {
			GameGlobals.savedLevel = GameGlobals.difficulty;
			GameGlobals.savedTotal = GameGlobals.runTotal;
		}
		GameGlobals.savedScore = GameGlobals.savedTotal;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(GameGlobals.savedLevel);
			out.writeInt(GameGlobals.savedTotal);
			out.writeByte(GameGlobals.challengeStage);
			out.writeByte(GameGlobals.picturesUnlocked);
			for (int i = 0; i < ROWS; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The first save adds record 1, and later saves overwrite it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	/** Wipes progress and the table; the caller saves. */
	public final void clear() {
		GameGlobals.savedLevel = 1;
		GameGlobals.difficulty = 1;
		GameGlobals.savedTotal = 0;
		GameGlobals.runTotal = 0;
		GameGlobals.challengeStage = -1;
		// -1 locks even picture 1, because drawGallery draws only n <= picturesUnlocked.
		GameGlobals.picturesUnlocked = -1;
		GameGlobals.galleryComplete = false;
		GameGlobals.progressSaved = false;
		for (int i = 0; i < ROWS; i++) {
			names[i] = "";
			scores[i] = 0;
		}
	}

	/** Starts the name entry for a score. */
	public final void setScore(int score) {
		this.score = score;
		this.name.text = "";
		this.name.cursor = 0;
		this.keyPending = false;
		this.lastKey = -1;
	}

	/** '0'..'9' type (again within a second: the next letter of that key), 3 deletes, 27 or 8 confirm. */
	public final void handleKey(int key) {
		String text = this.name.text;
		long now = System.currentTimeMillis();
		if (key == 3) {
			if (text.length() > 0) {
				this.name.text = text.substring(0, text.length() - 1);
			}
			this.keyPending = false;
			this.lastKey = -1;
		} else if (key >= '0' && key <= '9') {
			String letters = KEYS[key - '0'];
			// Cycles the last letter only while it is open, the key repeats and less than 1000 ms
			// have passed. Pressing '2' gives A, B, C, 2, then A again.
			if (this.keyPending && key == this.lastKey && now - this.lastTap < 1000L && text.length() > 0) {
				int next = (letters.indexOf(text.charAt(text.length() - 1)) + 1) % letters.length();
				this.name.text = text.substring(0, text.length() - 1) + letters.charAt(next);
			} else if (text.length() < MAX_NAME) {
				this.name.text = text + letters.charAt(0);
			}
			this.keyPending = true;
			this.lastKey = key;
			this.lastTap = now;
		} else if (key == 27 || key == 8) {
			confirm();
		}
		// The cursor always ends at the end of the name.
		this.name.cursor = this.name.text.length();
	}

	/** An empty name shows message 99; a name goes into the table, then to the online submit. */
	private void confirm() {
		// Trimmed, so a name of only spaces counts as empty.
		String entered = this.name.text.trim();
		if (entered.length() == 0) {
			GameGlobals.currentScreen = 26;
			return;
		}
		int row = ROWS;
		// Moves up while the score beats the row above, so ties stay below. With scores 900, 500,
		// 300, 0, 0 a score of 400 goes to row 2.
		while (row > 0 && this.score > scores[row - 1]) {
			row--;
		}
		if (row < ROWS) {
			// Shifts lower rows down; the last row falls off.
			for (int i = ROWS - 1; i > row; i--) {
				names[i] = names[i - 1];
				scores[i] = scores[i - 1];
			}
			names[row] = entered;
			scores[row] = this.score;
			// Saved only when the score made the table.
			save();
		}
		// Kept for the online submit even when the score missed the local table.
		this.submitName = entered;
		this.submitScore = this.score;
		Connection.pendingText = entered;
		this.keyPending = false;
		// Screen 16 comes only when the leaderboard is enabled and has a non-empty URL; otherwise
		// it returns to menu 0.
		if (PoppingManiaMIDlet.leaderboardEnable.equals("true") && PoppingManiaMIDlet.leaderboardUrl != null && !PoppingManiaMIDlet.leaderboardUrl.equals("")) {
			GameGlobals.currentScreen = 16;
		} else {
			GameScene.currentMenu = 0;
			GameGlobals.highlightedRow = 0;
			Screen.setMode(1, true);
		}
	}

	/** Closes an open multi-tap letter once its second has passed. */
	public final void update() {
		if (this.keyPending && System.currentTimeMillis() - this.lastTap >= 1000L) {
			this.keyPending = false;
		}
	}

	/** Name entry (screen 15): score, the name typed so far and the keypad. */
	public final void draw(Graphics g) {
		Font font = this.engine.textDrawer;
		int w = GameGlobals.screenWidth;
		font.setFont(GameScreen2.buttonsB);
		font.drawString(g, GameScreen2.texts.get(18), w >> 1, 20, Graphics.TOP | Graphics.HCENTER);
		font.drawString(g, String.valueOf(this.score), w >> 1, 50, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0xffffff);
		g.fillRect(40, 80, w - 80, font.getHeight() + 8);
		// The underscore shows only while no letter is open for cycling.
		font.drawString(g, this.name.text + (this.keyPending ? "" : "_"), w >> 1, 84, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < PAD.length; i++) {
			int x = GameScreen2.buttonX[PAD[i]];
			int y = GameScreen2.buttonY[PAD[i]];
			g.setColor(0xffffff);
			g.fillRect(x, y, GameScreen2.buttonSizeA - 6, GameScreen2.buttonSizeB - 6);
			g.setColor(0);
			g.drawRect(x, y, GameScreen2.buttonSizeA - 6, GameScreen2.buttonSizeB - 6);
			font.drawString(g, PAD_LABELS[i], x + ((GameScreen2.buttonSizeA - 6) >> 1), y + 4, Graphics.TOP | Graphics.HCENTER);
			// Slots 1..8 are keys 2..9. The letters come from KEYS[i + 1] without the last char,
			// the digit, so slot 1 shows "ABC".
			if (i < 9 && i > 0) {
				font.setFont(GameScreen2.buttonsC);
				font.drawString(g, KEYS[i + 1].substring(0, KEYS[i + 1].length() - 1), x + ((GameScreen2.buttonSizeA - 6) >> 1), y + 24, Graphics.TOP | Graphics.HCENTER);
				font.setFont(GameScreen2.buttonsB);
			}
		}
		this.globals.drawSoftKeys(38, 1, g);
	}

	/** Submit result (screen 17): the server's answer. */
	public final void draw(Graphics g, int screen) {
		Font font = this.engine.textDrawer;
		font.setFont(GameScreen2.buttonsB);
		font.drawString(g, Connection.statusMessage, GameGlobals.screenWidth >> 1, (GameGlobals.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
		this.globals.drawSoftKeys(-1, 1, g);
	}

	/** Page 5: the local table; page 6: the online list, or the connection error. */
	public final void render(Graphics g, int page) {
		Font font = this.engine.textDrawer;
		int w = GameGlobals.screenWidth;
		font.setFont(GameScreen2.buttonsA);
		font.drawString(g, GameScreen2.texts.get(page == 6 ? 49 : 46), w >> 1, 30, Graphics.TOP | Graphics.HCENTER);
		font.setFont(GameScreen2.buttonsB);
		int step = font.getHeight() + 6;
		// Any non-empty status replaces the list.
		if (page == 6 && Connection.statusMessage.length() > 0) {
			font.drawString(g, Connection.statusMessage, w >> 1, (GameGlobals.screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
		} else if (page == 6) {
			for (int i = 0; i < Connection.lines.length; i++) {
				String line = Connection.lines[i];
				// Split at the last space, so names with spaces stay whole: "Ann Lee 1200" gives
				// "Ann Lee" and "1200".
				int cut = line.lastIndexOf(' ');
				drawRow(g, font, i, cut < 0 ? line : line.substring(0, cut), cut < 0 ? "" : line.substring(cut + 1), 70 + i * step);
			}
		} else {
			// Stops at the first row with score 0.
			for (int i = 0; i < ROWS && scores[i] > 0; i++) {
				drawRow(g, font, i, names[i], String.valueOf(scores[i]), 70 + i * step);
			}
		}
		this.globals.drawSoftKeys(-1, 1, g);
	}

	private static void drawRow(Graphics g, Font font, int row, String who, String points, int y) {
		font.drawString(g, (row + 1) + ". " + who, 30, y, Graphics.TOP | Graphics.LEFT);
		font.drawString(g, points, GameGlobals.screenWidth - 30, y, Graphics.TOP | Graphics.RIGHT);
	}
}
