package unnamed;

/**
 * A scene of items chosen with the keypad or by touch; the focused item has state 1.
 */
public class Menu extends Scene {

	/** The focused visible item, or null. */
	public Sprite focused() {
		for (int i = 0; i < group.childCount; i++) {
			Sprite s = (Sprite) group.getChild(i);
			if (s.visible != 0 && s.state == 1) {
				return s;
			}
		}
		return null;
	}

	/** Moves the focus by step (1 down, -1 up) over the visible items, wrapping around. */
	public Sprite move(int step) {
		Sprite s = focused();
		// Finds the index of the focused item, or -1 when nothing is focused.
		int n = group.childCount, i = n - 1;
		while (i >= 0 && group.getChild(i) != s) {
			i--;
		}
		if (i < 0) {
			// With no focus, the first step lands on the first visible item going down (n - 1 + 1
			// wraps to 0) or on the last going up.
			i = step > 0 ? n - 1 : 0;
		}
		// At most n tries. When no item is visible, the old focus is returned unchanged.
		for (int k = 0; k < n; k++) {
			// Adding n keeps the index non-negative when step is -1.
			i = (i + step + n) % n;
			Sprite t = (Sprite) group.getChild(i);
			if (t.visible != 0) {
				if (s != null) {
					s.state = 0;
				}
				t.state = 1;
				return t;
			}
		}
		return s;
	}
}
