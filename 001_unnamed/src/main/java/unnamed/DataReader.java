/*
 * Reads values through ExtendedUi's raw byte reader. Shorts arrive low byte first, so the bytes
 * 0xFF then 0x01 give 0x01FF, which is 511.
 */
package unnamed;

public final class DataReader {

	public static byte readByte() {
		return ExtendedUi.readRawByte();
	}

	public static boolean readBoolean() {
		return ExtendedUi.readRawBoolean();
	}

	private static short combineBytes(byte high, byte low) {
		return (short)((high & 255) << 8 | low & 255);
	}

	/** Reads a little-endian short. */
	public static short readShort() {
		byte low = ExtendedUi.readRawByte();
		byte high = ExtendedUi.readRawByte();
		return combineBytes(high, low);
	}
}
