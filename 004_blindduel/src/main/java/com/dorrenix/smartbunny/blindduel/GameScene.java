/*
 * Runs the board game screen. loadScene lays out a 7-by-6 grid of cell sprites as two three-row
 * player halves around one duel row, loads the piece images and creates the two ComputerPlayer
 * sides; unloadScene releases the sides and the mover again. Taps arrive in onPointerReleased,
 * which decodes the tapped cell's packed tag and then flips an opponent piece, selects a piece,
 * moves it, starts a fight or asks to swap two pieces. The answer to a swap prompt comes back
 * through onMessage. After a move, a swap answer or a fight, side 0 may take a turn while the
 * board sprite is shifted to offset mode 0.
 */
package com.dorrenix.smartbunny.blindduel;

import com.dorrenix.minifc.miniawt.Application;
import com.dorrenix.minifc.miniawt.Component;
import com.dorrenix.minifc.miniawt.PointerListener;
import com.dorrenix.minifc.miniawt.Screen;
import com.dorrenix.smartbunny._gamebase.GameEngine;
import com.dorrenix.smartbunny._gamebase.GenericApp;
import com.dorrenix.smartbunny._gamebase.Images;
import com.dorrenix.smartbunny._gamebase.Mover;
import com.dorrenix.smartbunny._gamebase.Position;

import unnamed.Frame;
import unnamed.MessageListener;
import unnamed.Loader;
import unnamed.MathUtil;
import unnamed.Paint;
import unnamed.Renderable;
import unnamed.Scene;
import unnamed.Sprite;

/**
 * Side 1 holds the pieces the pointer handler lets the user select, move, swap and fight with.
 * Side 0's pieces can only be flipped by tapping, and side 0 acts through sides[0].takeTurn.
 */
public final class GameScene extends GameEngine implements MessageListener, PointerListener {

	// 全部格子
	public Renderable[][][] cells = new Sprite[2][3][6];
	// 战场格子
	public Sprite[] duelCells = new Sprite[6];
	// 墓地格子
	public Sprite[] tombs = new Sprite[2];
	// 棋子图像
	public Paint[] piecePaints = new Paint[8];
	// 遮盖图像
	public Paint backPaint;
	// 棋盘图像
	private Sprite boardSprite;
	// 棋盘光环
	private Paint haloPaint;
	// 选择棋子
	private Piece selected;
	// 当前棋子
	private Piece pendingTarget;

	// 角色状态
	public ComputerPlayer[] sides = new ComputerPlayer[2];
	// 玩家起始
	public int startOffset;
	// 移动修饰
	public Mover mover;
	// 动画效果
	public int animationMode;

	public GameScene(GenericApp app) {
		super(app);

		// Caps the trial at 20 counted actions; below, updateActionCounter returning true is
		// treated as the limit being reached and leads to onTrialExpired.
		app.maxTrialAction = 20;
	}

	// 获取格子信息
	public final Sprite getCell(int player, int row, int col) {
		// Row -1 selects the duel row: player is ignored and col indexes duelCells directly.
		if (row == -1) {
			return duelCells[col];
		}
		return (Sprite) cells[player][row][col];
	}

	// 获取棋子信息
	public final Piece getPiece(int player, int row, int col) {
		return sides[player].pieceAt(row, col);
	}

	// 移动棋子到指定位置
	public final void movePiece(Piece chessman, int moveToRow, int moveToCol) {
		Images.prepare(chessman.sprite);

		int side = chessman.side;
		Sprite moveToCell = getCell(side, moveToRow, moveToCol);
		// The sprite animates to the target cell's current x and y, and moveTo updates the logical
		// position afterwards. animationMode is -1 when the app disables animation.
		mover.moveSprite(chessman.sprite, moveToCell.x, moveToCell.y);
		mover.playAnimation(animationMode, true, 0.3f);

		chessman.moveTo(moveToRow, moveToCol);
	}

	// 两个棋子互换
	public final void swapPieces(Piece chessman0, Piece chessman1) {
		// Both positions are read first because place on chessman1 overwrites its row and column,
		// and chessman0 still needs those original values.
		int pos0Row = chessman0.row;
		int pos0Col = chessman0.column;
		int pos1Row = chessman1.row;
		int pos1Col = chessman1.column;

		int side0 = chessman0.side;
		int side1 = chessman1.side;

		Sprite cell0 = getCell(side0, pos0Row, pos0Col);
		Sprite cell1 = getCell(side1, pos1Row, pos1Col);

		Images.prepare(cell0);
		Images.prepare(cell1);

		// Swap
		mover.moveSprite(cell1, cell0.x, cell0.y);
		mover.moveSprite(cell0, cell1.x, cell1.y);
		mover.playAnimation(animationMode, true, 0.3f);

		// Swap
		chessman1.place(pos0Row, pos0Col);
		chessman0.place(pos1Row, pos1Col);
	}

	public final void place(Piece chessman, int moveToRow, int moveToCol) {
		movePiece(chessman, moveToRow, moveToCol);
	}

	public final void sweep(Piece chessman0, Piece chessman1) {
		swapPieces(chessman0, chessman1);
	}

	public final void init() {

		super.init();

		currentScene = this;
		loaded = false;
	}

	public final void loadScene() {

		super.loadScene();

		String p = getPageName();

		// Board setup runs only for the page whose name contains GameCanvas.txt.
		if (p.indexOf("GameCanvas.txt") != -1) {

			sceneGame = (Scene) findObject("sceneGame");
			sceneHelp = (Scene) findObject("sceneHelp");
			sceneMessageBox = (Scene) findObject("sceneMessageBox");

			sceneGame.listener = this;
			sceneMessageBox.owner = this;
			sceneGame.engine = this;
			sceneMessageBox.engine = sceneGame.engine;
			sceneHelp.engine = sceneGame.engine;

			// Each focus image is optional: it is loaded only if the resource exists under
			// app.guiBase, otherwise the field is null.
			focusLine = (Application.checkResourceExistence(app.guiBase,
					"focus_line.png") ? images.loadImage(app.guiBase,
					"focus_line.png", false) : null);
			focusOutline = (Application.checkResourceExistence(app.guiBase,
					"focus_outline.png") ? images.loadImage(app.guiBase,
					"focus_outline.png", false) : null);
			focusMenu = (Application.checkResourceExistence(app.guiBase,
					"focus_menu.png") ? images.loadImage(app.guiBase,
					"focus_menu.png", false) : null);

			boardSprite = sceneGame.findSprite("sptGameBoard");

			// Piece.typeNames is indexed 0..7 to match the eight entries of piecePaints.
			for (int i = 0; i <= 7; i++) {
				piecePaints[i] = loadPaint(Piece.typeNames[i]);
			}

			backPaint = loadPaint("back");
			haloPaint = loadPaint("halo");

			// Cells 定位
			int cellIndex = 0;
			int cellWidth = Screen.scale(32);
			int cellHeight = Screen.scale(32);
			int xSpacing = Screen.scale(1);
			int ySpacing = Screen.scale(1);

			Sprite cell;
			int cellCol;
			int cellRow;
			int cellSide;

			// At scale 1 a cell step is 32 + 1 = 33, so the width 198 + 1 fits six columns plus
			// the leading gap, and the height 99 + 1 fits three rows.
			boardSprite.setSize(Screen.scale(198) + xSpacing, Screen.scale(99) + ySpacing);
			int xBeginOffset = boardSprite.x + xSpacing;
			int yBeginOffset = boardSprite.y + ySpacing;

			// Sprites sptCell0..sptCell41 are taken row by row. Rows i 0-2 become side 0 with
			// cellRow = 2 - i, i = 3 is the duel row, and rows i 4-6 become side 1 with cellRow =
			// i - 4, so row 0 of either half is the one touching the duel row.
			for (int i = 0; i < 7; i++) {
				for (int j = 0; j < 6; j++) {

					cell = sceneGame.findSprite("sptCell" + (cellIndex++));

					cell.setPosition(xBeginOffset + j
							* (cellWidth + xSpacing), yBeginOffset + i
							* (cellHeight + ySpacing));

					cell.setSize(cellWidth, cellHeight);

					// cellSide is -1 for side 0, 0 for the duel row and 1 for side 1. It is packed
					// as (side << 16) | (row << 8) | col, so side 1, row 2, col 5 gives 65536 +
					// 512 + 5 = 66053.
					if (i < 3) {
						cellSide = -1; // Side 0
						cellCol = j;
						cellRow = 2 - i;
						cell.node.setName("sptCell_A_" + cellRow + "_" + cellCol);
						cells[0][cellRow][cellCol] = cell;
					} else if (i == 3) {
						cellSide = 0;
						cellCol = j;
						cellRow = 0;
						cell.node.setName("sptCell_Duel" + j);
						duelCells[j] = cell;
					} else {
						cellSide = 1; // Side 1
						cellCol = j;
						cellRow = i - 3 - 1;
						cell.node.setName("sptCell_B_" + cellRow + "_" + cellCol);
						cells[1][cellRow][cellCol] = cell;
					}

					// 坐标信息
					cell.tag = new Integer((cellSide << 16) | ((cellRow << 8) | cellCol));
				}
			}

			tombs[0] = sceneGame.findSprite("sptTomb0");
			tombs[1] = sceneGame.findSprite("sptTomb1");

			// 棋盘初始位置
			setBoardOffset(1);

			// Init game
			Loader.load(this);
			for (int i = 1; i >= 0; i--) {
				sides[i] = new ComputerPlayer(i, this);
			}

			mover = new Mover(this);
			// -1 is later passed to playAnimation as the mode when the app disables all animation.
			animationMode = app.disableAllAnimation ? -1 : 0;
			selected = null;
			pendingTarget = null;
			startOffset = MathUtil.random(0, 6);

			app.playTime = 0f;
			app.score = 0;
		}
	}

	/**
	 * Sets boardSprite.y to scale(5) in mode 0 and scale(5) + scale(132) in mode 1. Only the board
	 * sprite moves; the cells keep the coordinates computed during layout.
	 */
	private void setBoardOffset(int mode) {

		int offset = Screen.scale(5);
		boardSprite.y = offset
				+ (mode == 1 ? Screen.scale(132) : 0);
	}

	public final void unloadScene() {

		String p = getPageName();

		// Same page test as in loadScene, so only the game page releases the players and the
		// mover.
		if (p.indexOf("GameCanvas.txt") != -1) {

			for (int i = 0; i <= 1; i++) {
				sides[i] = null;
			}
			mover = null;
		}
	}

	public final void onMessage(String message, String args) {

		// Reply to the swap prompt from onPointerReleased. args containing btnYes means the swap
		// is accepted; either way both highlights and both references are cleared.
		if (message.compareTo("MSG_SWAP_CHESSMEN") == 0) {

			selected.sprite.state = 0;
			boolean swapped = false;
			if (args.indexOf("btnYes") != -1) {
				swapPieces(selected, pendingTarget);
				swapped = true;
			}

			selected.sprite.state = 0;
			selected = null;
			pendingTarget.sprite.state = 0;
			pendingTarget = null;

			tick();
			// The reply counts as an action even when it is declined. Below the limit, side 0 acts
			// only if a swap happened, with the board in mode 0 during its turn and back in mode 1
			// afterwards.
			if (!app.updateActionCounter()) {
				if (swapped) {
					// 电脑行动
					setBoardOffset(0);
					sides[0].takeTurn();
					setBoardOffset(1);
				}
				return;
			}
			onTrialExpired();
		} else {
			super.onMessage(message, args);
		}
	}

	public final void onPointerPressed(Component e, int x, int y) {
	}

	public final void onPointerReleased(Component e, int x, int y, int divide) {

		Sprite sprite = pickSprite();
		String objectName = sprite.node.toString();
		if (objectName.indexOf("sptCell") != -1) {

			Position cellPos = new Position();
			// Unpacks the tag from loadScene. The arithmetic shift keeps -1 for side-0 cells; for
			// example, 66053 >> 16 = 1, 66053 & 0xffff = 517, 517 >> 8 = 2 and 517 & 0xff = 5.
			int tag = ((Integer) sprite.tag).intValue();
			cellPos.first = tag >> 16;
			cellPos.second = tag & 0xffff;

			Position position = new Position();
			int tag2 = cellPos.second;
			position.first = tag2 >> 8;
			position.second = tag2 & 0xff;

			int cellSide = cellPos.first;
			// Side-0 cells (-1) map to player 0 and all others to 1; the duel row also maps to 1
			// but is handled separately below.
			int side = cellSide == -1 ? 0 : 1;
			int moveToRow = position.first;
			int moveToCol = position.second;

			// Cells in either player's half; the duel row (cellSide 0) skips this block and
			// reaches the fight handling.
			if (cellSide != 0) {

				Piece chessman = getPiece(side, moveToRow, moveToCol);
				if (chessman != null) {

					// Tapping a side-0 piece only toggles its bright flag, redraws it and drops
					// any current selection.
					if (chessman.side == 0) {

						// Turn Over
						chessman.bright = !chessman.bright;
						chessman.updateSprite();
						chessman.sprite.state = 0;
						// Reset
						pendingTarget = null;
						selected = null;
					} else {

						if (selected == null) {

							selected = chessman;
						} else if (chessman == selected) {

							selected.sprite.state = 0;
							selected = null;
							return;
						} else {

							// A second piece at Manhattan distance 1, e.g. (1,2) next to (1,3),
							// with a different rank triggers the confirmation prompt, and the swap
							// waits for onMessage. Any other second piece simply becomes the new
							// selection.
							if (Math.abs(selected.row - chessman.row)
									+ Math.abs(selected.column - chessman.column) == 1) {
								// 是否能交换棋子
								if (selected.rank != chessman.rank) {

									// 提示是否交换
									selected.sprite.state = 1;
									pendingTarget = chessman;            
									showMessage(Application.LT_TEXT("SWAP_TXT", "Swap these two chessmen?"), "MSG_SWAP_CHESSMEN", 1);
								} else {

									selected = chessman;    
									playSound("click");
								}
							} else {

								selected = chessman;
								playSound("click");
							}
						}
					}
				} else {

					// A move needs a selection, the same side, one orthogonal step, and a row no
					// greater than the current one. A piece at (1,3) may go to (0,3), (1,2) or
					// (1,4), but not to (2,3).
					if (selected != null) {

						// 只能移动到相邻的空格，不能后退
						if (side == selected.side && Math.abs(selected.row - moveToRow)
								+ Math.abs(selected.column - moveToCol) == 1
								&& moveToRow <= selected.row) {

							movePiece(selected, moveToRow, moveToCol);
							// Side 1 is notified first; then the counter decides between ending
							// the trial and letting side 0 move.
							sides[1].onMoved();
							if (app.updateActionCounter()) {
								onTrialExpired();
							} else {
								// 电脑行动
								setBoardOffset(0);
								sides[0].takeTurn();
								setBoardOffset(1);
							}
						} else {

							playSound("click");
						}

						// The selection is cleared whether or not the move was allowed.
						if (selected.sprite != null) {
							selected.sprite.state = 0;
						}
						selected = null;
					}
				}
				return;
			}

			/* 战场格子 */
			if (selected != null) {

				// A fight needs the selected piece in row 0 of the tapped duel column and a side-0
				// piece at row 0 of that same column.
				if (selected.row != 0 || selected.column != moveToCol) {

					playSound("click");
				} 
				else {

					Piece opponent = getPiece(0, 0, moveToCol);
					if (opponent != null) {

						// +1 move
						app.updateActionCounter();

						// The counter's result is not checked here. Side 0 acts after the fight
						// unless the message box is then visible.
						sides[1].fight(selected);

						if (!sceneMessageBox.visible) {
							// 电脑行动
							setBoardOffset(0);
							sides[0].takeTurn();
							setBoardOffset(1);
						}
					}
					else {

						playSound("click");
					}
				}

				selected = null;
			}
		} else {

			// Taps on anything other than a cell go to the base engine.
			super.onPointerReleased(e, x, y, divide);
		}
	}

	public final void paintSprite(Sprite sprite, Object g, boolean paintChildren,
			int x, int y, float alpha, boolean inScreen) {

		Frame hdc = (Frame) g;
		Scene sc = sceneGame;
		int ox = sc.originX;
		int oy = sc.originY;

		if (sprite.node.indexOf("sptCell") != -1) {

			// Draw halo
			if (sprite.state == 1) {

				int w = Screen.scale(40);
				int h = Screen.scale(40);
				// Centres the 40-unit halo on the cell. Minus binds tighter than >>, so at scale 1
				// a 32-wide cell puts the halo 4 units left and 4 units up.
				int ox2 = ox + sprite.x - (w - sprite.width >> 1);
				int oy2 = oy + sprite.y - (h - sprite.height >> 1);
				// A halo image that is not already the scaled 40x40 size is drawn stretched to it;
				// a matching one is drawn at its own size.
				if (w != haloPaint.width || h != haloPaint.height) {

					haloPaint.renderer.draw(hdc, ox2, oy2, w, h);
				} else {

					haloPaint.renderer.draw(hdc, ox2, oy2);
				}
			}
		}

		// The sprite is drawn after the halo, so the halo sits underneath it.
		sprite.draw(g, paintChildren, x, y, alpha, inScreen);
	}
}
