/*
 * Screen-relative positions are computed once when the class initialises, so screenWidth and
 * screenHeight must be set beforehand; threshold sizes GameGlobals.texts.
 */
package unnamed;

public final class Layout {
	public final static int bottomRowY = GameGlobals.screenHeight - 100;
	public final static int rightColumnX = GameGlobals.screenWidth - 10 - 14;
	public final static int rightX = GameGlobals.screenWidth - 42;
	public final static int bottomButtonY = GameGlobals.screenHeight - 45;
	public final static int middleY = GameGlobals.screenHeight - 62;
	public static int threshold = 458;
}
