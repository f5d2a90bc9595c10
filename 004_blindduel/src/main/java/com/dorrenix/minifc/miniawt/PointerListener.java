/*
 * Callbacks for pointer presses and releases on a Component, with coordinates.
 */
package com.dorrenix.minifc.miniawt;

public interface PointerListener {
	void onPointerPressed(Component e, int x, int y);

	void onPointerReleased(Component e, int x, int y, int divide);
}
