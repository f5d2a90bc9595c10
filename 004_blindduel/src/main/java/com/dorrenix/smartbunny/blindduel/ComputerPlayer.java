/*
 * Runs one side of a duel board of 3 rows by 6 columns, holding 18 pieces, and on side 0 chooses
 * moves automatically. The constructor scatters the pieces into rank-based cell ranges. takeTurn
 * then reads both sides' front rows and cobras and either starts a duel through fight or moves a
 * piece through planMove and findTarget. fight moves both sides' front pieces of one column into
 * the shared duel cell, settles the ranks, and buries the loser or both. Each move is followed by
 * compactColumns, which pulls pieces toward row 0 and refreshes freeRows, and planMove relies on
 * that count to pick occupied rows.
 */
package com.dorrenix.smartbunny.blindduel;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Scaler;
import com.dorrenix.smartbunny._gamebase.GameEngine;
import com.dorrenix.smartbunny._gamebase.Images;
import com.dorrenix.smartbunny._gamebase.Position;

import java.util.Vector;

import unnamed.MathUtil;
import unnamed.Sprite;

public final class ComputerPlayer {
	/**
	 * Eighteen pieces fill exactly the 3 by 6 cells of this side.
	 */
	private Piece[] pieces = new Piece[18];

	public Piece selected;
	public Piece lion;

	private int side;

	/**
	 * Per column, the first empty row once compacted, or 3 when the column is full; because pieces
	 * are packed from row 0, it is also the number of pieces in that column.
	 */
	private int[] freeRows = new int[6];

	private GameScene game;

	/**
	 * Ranks in creation order; the high ranks and cobras come first so that their narrow placement
	 * ranges still have free cells.
	 */
	private static final int[] pieceTypes = { 7, 6, 5, 5, 4, 4, 1, 1, 3, 2, 0, 3,
			2, 0, 3, 2, 0, 0 };

	/**
	 * Static, so the wobble phase keeps advancing across turns and is shared by both players.
	 */
	private static float wavePhase = 0.0F;

	public ComputerPlayer(int GameBoardSide, GameScene scene) {
		game = scene;
		side = GameBoardSide;
		selected = null;
		boolean ownSide = side == 0;
		for (int i = 0; i < 18; i++) {
			pieces[i] = new Piece(GameBoardSide, pieceTypes[i], ownSide, scene);
		}

		for (int l = 0; l < 18; l++) {
			Piece piece1 = pieces[l];
			// Ranks 7 and 6 go to row 2, ranks 5 and 4 to row 1, cobras to rows 1 or 2, and all
			// the rest anywhere.
			if (piece1.rank == 7 || piece1.rank == 6)
				placePiece(piece1, 0);
			else if (piece1.rank == 1)
				placePiece(piece1, 2);
			else if (piece1.rank == 5 || piece1.rank == 4)
				placePiece(piece1, 1);
			else
				placePiece(piece1, 3);
			if (piece1.rank == 7)
				lion = piece1;
		}

		// The board starts full, so every column reports 3 occupied rows.
		for (int j = 0; j < 6; j++)
			freeRows[j] = 3;

	}

	public final void onMoved() {
		compactColumns();
	}

	public final Piece pieceAt(int row, int col) {
		for (int i = 0; i < 18; i++) {
			Piece piece = pieces[i];
			if (piece.placed && piece.row == row && piece.column == col)
				return piece;
		}

		return null;
	}

	// each category limits the piece to a range of cells, counted row by row
	private void placePiece(Piece piece, int category) {
		// Cell index is row*6+column, so range 12–17 is row 2 and range 6–11 is row 1.
		int startPlacingWith = 0;
		int endPlacingWith = 0;
		switch (category) {
		case 0:
			startPlacingWith = 12;
			endPlacingWith = 17;
			break;

		case 1:
			startPlacingWith = 6;
			endPlacingWith = 11;
			break;

		case 2:
			startPlacingWith = 6;
			endPlacingWith = 17;
			break;

		case 3:
			startPlacingWith = 0;
			endPlacingWith = 17;
			break;
		}
		boolean placed = false;
		// Starts at a random cell in the range and scans forward, wrapping, until it finds an
		// empty cell; the range must have one or the loop never ends, and the pieceTypes order
		// guarantees this during construction.
		int i = startPlacingWith
				+ MathUtil.random(0, endPlacingWith - startPlacingWith);
		do {
			int j = i / 6;
			int k = i % 6;
			Sprite sprite = game.getCell(side, j, k);
			if (sprite.image == null) {
				if (piece.ownSide)
					piece.label = (char)(65 + j * 6 + k);
				else
					piece.label = ' ';
				piece.place(j, k);
				placed = true;
				GameEngine.tick();
			} else if (++i > endPlacingWith) {
				// wrap around to the start of the range
				i = startPlacingWith;
			}
		} while (!placed);

	}

	/**
	 * For each column, repeatedly moves a piece from row j+1 into an empty row j until nothing
	 * moves, then stores the first empty row in freeRows, e.g. pieces only at rows 1 and 2 end at
	 * rows 0 and 1 with freeRows 2.
	 */
	public final void compactColumns() {
		for (int i = 0; i < 6; i++) {
			boolean moved;
			do {
				moved = false;
				for (int j = 0; j < 3; j++) {
					if (((Sprite) game.cells[side][j][i]).image == null && j < 2
							&& ((Sprite) game.cells[side][j + 1][i]).image != null) {
						moved = true;
						Piece piece = pieceAt(j + 1, i);
						Images.release(piece.sprite);
						Sprite sprite2 = game.getCell(side, j, i);
						game.mover.moveSprite(piece.sprite, sprite2.left, sprite2.top);
						game.mover.animate(game.animationMode, true, 0.3F);
						piece.moveTo(j, i);
					}
				}

			} while (moved);
			freeRows[i] = 3;
			for (int k = 0; k < 3; k++)
				if (((Sprite) game.cells[side][k][i]).image == null) {
					freeRows[i] = k;
					break;
				}

		}

	}

	public final void fight(Piece piece) {
		playSword(piece);
		// Requires the other side to have a piece at row 0 of the same column.
		Piece opponent = game.getPiece(side == 1 ? 0 : 1, 0, piece.column);
		game.sides[side == 1 ? 0 : 1].playSword(opponent);
		GameScene gamescreen = game;
		gamescreen.playSound("fighting");
		int winner = 0;
		boolean draw = false;
		Piece computerPiece = gamescreen.sides[0].selected;
		Piece playerPiece = gamescreen.sides[1].selected;
		// Remembers the duel column; planMove starts its random column search near it.
		gamescreen.startOffset = computerPiece.column;
		int i = computerPiece.rank;
		int j = playerPiece.rank;
		// Cobra against anything but a hare is a draw; otherwise the higher rank wins and equal
		// ranks draw, e.g. 5 against 3 lets side 0 win, and 1 against 0 also lets side 0 win.
		if (i == 1 && j != 0 || j == 1 && i != 0)
			draw = true;
		else if (i > j)
			winner = 0;
		else if (j > i)
			winner = 1;
		else
			draw = true;
		int duelSide = winner;
		// Both selected pieces share duelCells[column], so re-placing them in turn alternates
		// which one the cell shows; starting with the winner, the 25th pass (k=24) leaves the
		// winner showing.
		for (int k = 0; k < 25; k++) {
			ComputerPlayer dueller = gamescreen.sides[duelSide];
			Piece duelPiece = dueller.selected;
			duelPiece.place(duelPiece.row, duelPiece.column);
			GameEngine.tick();
			if (!gamescreen.settings.disableAllAnimation)
				Application.sleep(50L);
			duelSide = duelSide == 1 ? 0 : 1;
		}

		computerPiece.engaged = true;
		playerPiece.engaged = true;
		if (draw) {
			gamescreen.sides[0].bury(computerPiece);
			gamescreen.sides[1].bury(playerPiece);
		} else {
			int loser = winner == 1 ? 0 : 1;
			ComputerPlayer winnerSide = gamescreen.sides[winner];
			Piece winnerPiece = gamescreen.sides[winner].selected;
			Images.release(winnerPiece.sprite);
			Sprite sprite = winnerSide.game.getCell(winnerPiece.side, 0,
					winnerPiece.column);
			winnerSide.game.mover.moveSprite(winnerPiece.sprite, sprite.left,
					sprite.top);
			winnerSide.game.mover.animate(
					winnerSide.game.animationMode, true, 0.3F);
			winnerPiece.moveTo(0, winnerPiece.column);
			winnerSide.selected = null;
			// Only the loser is buried; the winner goes back to row 0 of its own column.
			gamescreen.sides[loser].bury(gamescreen.sides[loser].selected);
		}
		// Both sides are compacted, since a burial can leave a gap at row 0 on either side.
		gamescreen.sides[1].compactColumns();
		gamescreen.sides[0].compactColumns();
		if (gamescreen.settings.reachedMaxActionCount()) {
			gamescreen.endGame();
			return;
		}
		// Side 1 is the human player: losing its lion means "You lost", and losing both lions is a
		// tie.
		if (!gamescreen.sides[1].lion.placed && !gamescreen.sides[0].lion.placed) {
			gamescreen.showMessage(Application.LT_TEXT("GAME_OVER_TIE",
					"Game over, it is a tie!"), "GAME_OVER_TIE", 0);
			return;
		}
		if (!gamescreen.sides[1].lion.placed) {
			gamescreen.showMessage(Application.LT_TEXT("GAME_OVER_LOST",
					"Game over, You lost!"), "GAME_OVER_LOST", 0);
			gamescreen.playSound("lost");
			return;
		}
		if (!gamescreen.sides[0].lion.placed) {
			gamescreen.showMessage(Application.LT_TEXT("GAME_OVER_WON",
					"Game over, You won!"), "GAME_OVER_WON", 0);
			gamescreen.playSound("won");
		}
	}

	private void playSword(Piece piece) {//plays the sword sound and moves the piece into the duel row
		game.playSound("sword");
		Images.release(piece.sprite);
		Sprite sprite = game.getCell(0, -1, piece.column);
		game.mover.moveSprite(piece.sprite, sprite.left, sprite.top);
		game.mover.animate(game.animationMode, true, 0.3F);
		piece.moveTo(-1, piece.column);
		selected = piece;
	}

	public final void bury(Piece piece) { //moves a defeated piece to this side's tomb and removes it
		piece.place(-1, piece.column);
		Images.release(piece.sprite);
		Sprite sprite = game.tombs[side];
		game.mover.moveSprite(piece.sprite, sprite.left, sprite.top);
		game.mover.animate(game.animationMode, true, 0.3F);
		piece.remove();
		selected = null;
	}

	/**
	 * Returns the last piece in the list that shares p's column at row 0, and only if p itself is
	 * at row 0; otherwise it returns null.
	 */
	private static Piece findSameColumn(Piece p, Vector pieces)
	{
		Piece piece = null;
		if (p.row == 0)
			for (int i = 0; i < pieces.size(); i++) {
				Piece piece1;
				if ((piece1 = (Piece) pieces.elementAt(i)).row == 0 && piece1.column == p.column)
					piece = piece1;
			}

		return piece;
	}

	/**
	 * True when piece1 outranks piece, except that rank 7 only reports rank 1 and rank 1 only
	 * reports ranks 2–6; e.g. (4,5) gives true and (7,6) gives false; a null argument gives false.
	 */
	private static boolean canBeat(Piece piece, Piece piece1) {
		if (piece == null || piece1 == null)
			return false;
		switch (piece.rank) {
		default:
			return piece1.rank > piece.rank;

		case 7:
			return piece1.rank == 1;

		case 1:
			return MathUtil.inRange(piece1.rank, 2, 6);
		}
	}

	private void attackFirst() {
		tryAttack(true);
	}

	/**
	 * Scans all 6 columns from a random start for one where both sides have a front piece and,
	 * when careful, canBeat is false, then fights there; it needs at least one such column or it
	 * loops forever, which the duelPossible check in takeTurn ensures.
	 */
	private void tryAttack(boolean chooseNonRisky) {
		while (true) {
			boolean attacked = false;
			int rnd = MathUtil.random(0, 5);
			for (int n = 0; n < 6; n++) {
				int i = rnd++ % 6;
				Piece piece = pieceAt(0, i);
				Piece piece1 = game.getPiece(1, 0, i);
				if (piece != null && piece1 != null
						&& (!chooseNonRisky || !canBeat(piece, piece1))) {
					fight(piece);
					attacked = true;
					break;
				}
			}

			if (attacked)
				return;
			// no safe attack found, accept a risky one on the next pass
			chooseNonRisky = false;
		}
	}

	private void moveRandom() {
		planMove(null, -1, true);
	}

	private void move(Piece piece) {
		planMove(piece, -1, true);
	}

	private void moveAway(Piece piece, int exceptDirection) {
		planMove(piece, 3, true);
	}

	/**
	 * Finds a target for the given piece or for a random one; an occupied target goes to
	 * game.sweep, an empty target is placed and the column is compacted, and a failure retries
	 * with looser rules.
	 */
	private void planMove(Piece piece, int condition, boolean chooseNonRisky) {
		Position target = new Position();
		Piece moving = piece;
		if (piece != null)
			findTarget(moving, target, condition, chooseNonRisky);
		else {
			Position start = new Position();
			// Adding 6 keeps the column non-negative, e.g. startOffset 0 with random -1 first
			// tries (0+6-1)%6 = 5.
			int i = game.startOffset + MathUtil.random(-1, 1);
			int j = 0;
			do {
				if (j >= 6)
					break;
				start.column = (j + 6 + i) % 6;
				if (freeRows[start.column] != 0) {
					// Picks one of the occupied rows 0..freeRows-1, which all hold pieces after
					// compaction.
					start.row = MathUtil.random(0, 1000) % freeRows[start.column];
					moving = pieceAt(start.row, start.column);
					findTarget(moving, target, condition, chooseNonRisky);
					if (target.row >= 0)
						break;
				}
				j++;
			} while (true);
		}
		Piece piece1;
		if ((piece1 = pieceAt(target.row, target.column)) != null)
			game.sweep(moving, piece1);
		else if (target.row < 0) {
			// Retry order: a random piece with risk allowed, then the same piece without a
			// direction, then the same piece with risk allowed, and finally a random piece.
			if (piece == null)
				planMove(piece, condition, false);
			else if (condition != -1)
				planMove(piece, -1, chooseNonRisky);
			else if (chooseNonRisky)
				planMove(piece, condition, !chooseNonRisky);
			else
				planMove(null, -1, true);
		} else {
			game.place(moving, target.row, target.column);

			compactColumns();
		}
	}

	/**
	 * Leaves position at (-1,-1) when nothing fits. Directions are 0 column-1, 1 column+1, 2 row-1
	 * and 3 row+1, and they are tried in a random cyclic order.
	 */
	private void findTarget(Piece piece, Position position, int condition,
			boolean chooseNonRisky) {
		position.set(-1, -1);
		Position region = new Position();
		int startAtDirection = MathUtil.random(0, 3);
		int direction = MathUtil.random(0, 1) == 0 ? -1 : 1;
		if (piece != null) {
			for (int i = 0; i < 4; i++) {
				int currDir = i * direction + startAtDirection;
				if (!MathUtil.inRange(currDir, 0, 3))
					currDir += direction * -4;
				region.set(piece.row, piece.column);
				switch (currDir) {
				default:
					break;

				case 0:
					region.column--;
					break;

				case 1:
					region.column++;
					break;

				case 2:
					region.row--;
					break;

				case 3:
					region.row++;
					break;
				}
				if (!MathUtil.inRange(region.row, 0, 2)
						|| !MathUtil.inRange(region.column, 0, 5))
					continue;
				Piece piece1;
				// A step into an empty cell is allowed in any direction except 3, and a neighbour
				// of equal rank is skipped.
				if ((piece1 = pieceAt(region.row, region.column)) != null
						|| currDir != 3) {
					if (piece1 != null && piece1.rank == piece.rank)
						continue;
					// direction opposite to the requested one
					int opposite = 0;
					switch (condition)
					{
					case 0:
						opposite = 1;
						break;

					case 1:
						opposite = 0;
						break;

					case 2:
						opposite = 3;
						break;

					case 3:
						opposite = 2;
						break;
					}
					// The direction opposite the requested one is excluded. When careful, a
					// sideways step in row 0 is refused if canBeat holds against the enemy front
					// piece of the new column.
					boolean isOpposite = condition != -1 && currDir == opposite;
					if (!isOpposite
							&& (!chooseNonRisky
									|| piece.row != 0
									|| (currDir != 0 && currDir != 1) || !canBeat(
									piece, game.getPiece(1, 0, region.column)))) {
						position.set(region.row, region.column);
						// With a condition set, non-matching candidates are kept only as a
						// fallback and are overwritten by later ones.
						if (condition == -1 || currDir == condition)
							return;
					}
				}
			}

		}
	}

	/**
	 * Only side 0 acts; side 1 returns at once.
	 */
	public final void takeTurn() {
		if (side == 1)
			return;
		for (int i = 5; i >= 0; i--) {
			for (int k = 0; k < 18; k++) {
				Piece piece6;
				if ((piece6 = this.pieces[k]).placed) {
					float f2;
					int i1 = (int) (MathUtil.sin(f2 = wavePhase * 25.0F
							+ k * 3.1415927F * 0.5F) * 2.0F);
					int j1 = (int) (MathUtil.cos(f2) * 2.0F);
					// Six frames shake each sprite by up to 2 units around offset 10, and the last
					// frame resets it exactly to 10.
					if (i == 0)
						i1 = 0;
					if (i == 0)
						j1 = 0;
					piece6.sprite.offsetX = Scaler.scale(i1 + 10);
					piece6.sprite.offsetY = Scaler.scale(j1 + 10);
				}
			}

			wavePhase += 0.005F;
			GameEngine.tick();
			if (!game.settings.disableAllAnimation)
				Application.sleep(1L);
		}

		boolean duelPossible = false;
		Vector ownSideCobrasDangerousToLion = new Vector();
		Vector enemyCobrasDangerousToOwners = new Vector();

		// Checks whether any column has front pieces on both sides and collects every cobra on
		// each side.
		for (int j = 0; j < 6; j++) {
			for (int k = 0; k < 3; k++) {
				Piece selfPiece = pieceAt(k, j);
				Piece enemyPiece = game.getPiece(1, k, j);
				if (k == 0 && selfPiece != null && enemyPiece != null)
					duelPossible = true;
				if (selfPiece != null && selfPiece.rank == 1)
					ownSideCobrasDangerousToLion.addElement(selfPiece);
				if (enemyPiece != null && enemyPiece.rank == 1)
					enemyCobrasDangerousToOwners.addElement(enemyPiece);
			}

		}

		int j1;
		Piece enemyPiece;
		Piece ownLion = lion;
		Piece enemyLion;
		j1 = 0;
		// Non-null only when the enemy lion is at row 0 and an own cobra faces it at row 0.
		Piece lionInSight = findSameColumn(
				enemyLion = game.sides[1].lion,
				ownSideCobrasDangerousToLion);
		if (enemyCobrasDangerousToOwners.size() > 0)
			j1 = MathUtil.random(0, enemyCobrasDangerousToOwners.size() - 1);
		// own front piece that an enemy cobra in the same column can beat
		Piece threatenedPiece = null;
		for (int k1 = 0; k1 < enemyCobrasDangerousToOwners.size(); k1++) {
			enemyPiece = (Piece) enemyCobrasDangerousToOwners
					.elementAt((j1 + k1) % enemyCobrasDangerousToOwners.size());
			Piece ownFrontPiece = pieceAt(0,
					enemyPiece.column);
			// Own front pieces of rank 2–6 facing an enemy front cobra qualify. The one guarding
			// an own lion at row 1 of the same column wins outright; otherwise the lowest rank is
			// kept.
			if (enemyPiece.row == 0 && canBeat(enemyPiece, ownFrontPiece)) {
				if (ownLion.column == ownFrontPiece.column
						&& ownLion.row == 1) {
					threatenedPiece = ownFrontPiece;
					break;
				}
				if (threatenedPiece == null
						|| ownFrontPiece.rank < threatenedPiece.rank)
					threatenedPiece = ownFrontPiece;
			}
		}

		Piece ourPieceNeedsEscape;
		ourPieceNeedsEscape = null;
		// If an enemy front cobra faces the own front lion, the lion escapes; otherwise pick the
		// own front cobra whose opponent has the lowest rank among ranks 2–6.
		if (findSameColumn(
						ownLion, enemyCobrasDangerousToOwners) == null) {
			if (ownSideCobrasDangerousToLion.size() > 0)
				j1 = MathUtil.random(0, ownSideCobrasDangerousToLion.size() - 1);
			for (int l1 = 0; l1 < ownSideCobrasDangerousToLion.size(); l1++) {
				Piece ownCobraPiece = (Piece) ownSideCobrasDangerousToLion
						.elementAt((j1 + l1) % ownSideCobrasDangerousToLion.size());
				Piece enemyFrontPiece = game.getPiece(1, 0,
						ownCobraPiece.column);
				if (ownCobraPiece.row == 0 && canBeat(ownCobraPiece, enemyFrontPiece)
						&& (ourPieceNeedsEscape == null || enemyFrontPiece.rank < game
								.getPiece(1, 0,ourPieceNeedsEscape.column).rank))
					ourPieceNeedsEscape = ownCobraPiece;
			}
		}
		else{
			ourPieceNeedsEscape=ownLion;
		}


		Piece cobraToMove = null;
		//pick an own cobra that still has a free row behind it
        if (ownSideCobrasDangerousToLion.size() > 0)//if we have cobras to move away
			j1 = MathUtil.random(0, ownSideCobrasDangerousToLion.size() - 1);
		for (int j2 = 0; j2 < ownSideCobrasDangerousToLion.size(); j2++) {
			Piece cobra;//piece to move
			// Needs a piece behind it in its column, e.g. 3 pieces (freeRows 3) qualify a cobra at
			// row 0 or 1 but not at row 2.
			if ((cobra = (Piece) ownSideCobrasDangerousToLion
					.elementAt((j1 + j2) % ownSideCobrasDangerousToLion.size())).row < freeRows[cobra.column] - 1) {
				cobraToMove = cobra;
				break;
			}
		}

		int roll;
		// A roll of 51–100 duels when possible, in priority order: cobra against the enemy lion,
		// lion against lion when no own cobras exist, the threatened piece, then any attack.
		if ((roll = MathUtil.random(1, 100)) > 50 && duelPossible) {
			if (lionInSight != null) {
				fight(lionInSight);
				return;
			}
			if (ownLion.row == 0 && enemyLion.row == 0
					&& ownLion.column == enemyLion.column
					&& ownSideCobrasDangerousToLion.size() == 0) {
				fight(ownLion);
				return;
			}
			if (threatenedPiece != null) {
				fight(threatenedPiece);
				return;
			} else {
				attackFirst();
				return;
			}
		}
		// Rolls above 25 allow escapes; a piece or its opponent already engaged forces the escape
		// regardless of the roll.
		boolean escape = roll > 25;
		if (ourPieceNeedsEscape != null && (escape || ourPieceNeedsEscape.engaged
				|| game.getPiece(1, 0, ourPieceNeedsEscape.column).engaged)) {
			move(ourPieceNeedsEscape);
			return;
		}
		if (cobraToMove != null && escape) {
			moveAway(cobraToMove, 3);
			return;
		} else {
			moveRandom();
			return;
		}
	}
}
