package com.dorrenix.smartbunny._gamebase;

/** A pair of numbers: first/second, or a board row and column. */
public class Position {
	public int first, second;
	public int row, column;

	/**
	 * Sets only row and column. first and second are left as they are.
	 */
	public void set(int row, int column) {
		this.row = row;
		this.column = column;
	}
}
