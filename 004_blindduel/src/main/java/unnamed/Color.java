/*
 * Packs red, green and blue into one 0xRRGGBB int: rgb(1,2,3) is 0x010203.
 */
package unnamed;

public class Color {
	public static int rgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}
}
