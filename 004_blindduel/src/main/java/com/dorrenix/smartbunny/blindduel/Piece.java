/*
 * Holds one piece's rank, side, position and label, and binds it to the sprite of the cell it
 * occupies. place paints the board cell, or the duel cell when row is -1, and moveTo clears the
 * old cell before painting the new one.
 */
package com.dorrenix.smartbunny.blindduel;

import unnamed.Color;
import unnamed.Paint;
import unnamed.Settings;
import unnamed.Sprite;

public final class Piece {
	public boolean ownSide;

	private GameScene game;
	public Sprite sprite;
	public boolean placed = false;
	public static final String[] typeNames = { "hare", "cobra", "fox", "wolf",
			"rhino", "elephant", "leopard", "lion" };

	public int rank;
	//board row, -1 means the piece is in the duel row
	public int row;
	//board column
	public int column;
	public int side;
	public char label;
	//draws the label highlighted
	public boolean bright = false;
	//set once the piece has fought a duel
	public boolean engaged = false;

	public Piece(int GameBoardSide, int pieceRank, boolean isOwnSide, GameScene scene) {
		ownSide = isOwnSide;
		rank = pieceRank;
		// -1000 marks a piece that has never been placed.
		row = -1000;
		column = -1000;
		side = GameBoardSide;
		game = scene;
	}

	public final void place(int row, int col) {
		placed = true;
		this.row = row;
		column = col;
		Sprite pieceCell = row == -1 ? game.duelCells[column]
				: (Sprite) game.cells[side][row][column];
		// Pieces marked ownSide show only the back paint, so their rank is hidden.
		Paint paint = ownSide ? game.backPaint : game.piecePaints[rank];
		pieceCell.setPaint(paint, paint, null);
		sprite = pieceCell;
		if (side == 0) {
			// Only side 0 shows labels; a space label shows as no text.
			sprite.setText(label == ' ' ? "" : label+"");
			updateSprite();
		}
	}

	public final void remove() {
		Sprite cell = row == -1 ? game.duelCells[column]
				: (Sprite) game.cells[side][row][column];
		cell.setPaint(null, null, null);
		cell.setText("");
		placed = false;
		sprite = null;
	}

	public final void moveTo(int row, int col) {
		remove();
		place(row, col);
	}

	public final void updateSprite() {
		// Highlighting uses the text colour when Settings.colorText is set, and the bright bitmap
		// font otherwise.
		if (Settings.colorText) {
			sprite.textColor = sprite.outlineColor = bright ? Color
					.rgb(213, 0, 0) : Color.rgb(213, 213, 213);
			return;
		} else {
			sprite.font = sprite.shadowFont = bright ? game
					.getFont("bitmapfontPropBright") : game
					.getFont("bitmapfontProp");
			return;
		}
	}

}
