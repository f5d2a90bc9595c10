package com.dorrenix.minifc.miniawt;

/** Design pixels to device pixels, as Screen.scale. */
public class Scaler {
	public static int scale(int v) {
		// With a 480 pixel wide screen, 120 gives 240.
		return Screen.scale(v);
	}
}
