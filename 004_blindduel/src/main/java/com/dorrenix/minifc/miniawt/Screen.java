package com.dorrenix.minifc.miniawt;

/**
 * The device screen. Pages are laid out for a 240 pixel wide screen; scale turns those design
 * pixels into device pixels.
 */
public class Screen {
	public static int width = 240;
	public static int height = 320;

	public static int scale(int v) {
		// Multiplies before dividing so the fraction is not lost: on a 176 pixel wide screen 100
		// gives 73.
		return v * width / 240;
	}
}
