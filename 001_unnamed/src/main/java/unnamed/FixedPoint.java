/*
 * Converts decimal strings into fixed-point ints with fractionBits fraction bits; the default of
 * 12 makes 1.0 equal 4096.
 */
package unnamed;

public abstract class FixedPoint {

	/** sign and integer bits, 16 - fractionBits */
	private static int integerBits;

	/** fixed point fractional bits */
	public static int fractionBits = 12;
	
	/** number of decimal digits in scale */
	private static int decimalDigits;
	
	/** 1 << fractionBits */
	public static int scale;
	
	/** 10 to the power of decimalDigits */
	private static int decimalScale;

	static public int abs(int value) {
		return value > 0 ? value : -value;
	}

	static {
		setPrecision(fractionBits);
	}

	private static void setPrecision(int bits) {
		if(bits <= 16 && bits >= 0) {
			fractionBits = bits;
			scale = 1 << fractionBits;
			integerBits = 16 - fractionBits;
			decimalDigits = 0;
			decimalScale = 1;

			int remaining;
			// Counts the decimal digits of scale. For 4096, remaining passes through 409, 40, 4
			// and 0, giving decimalDigits 4 and decimalScale 10000.
			for(bits = remaining = scale; remaining != 0; ++decimalDigits) {
				remaining /= 10;
				decimalScale *= 10;
			}

		}
	}

	public static int parse(String text) {
		int start = 0;
		if(text.charAt(start) == '-') {
			start = 1;
		}

		// With no dot, "-1" plus one below gives a fraction of zero.
		String fraction = "-1";
		int dot;
		if((dot = text.indexOf('.')) >= 0) {
			// pad the fraction with zeros up to decimalDigits
			for(fraction = text.substring(dot + 1, text.length()); fraction.length() < decimalDigits; fraction = String.valueOf((new StringBuffer(String.valueOf(fraction))).append("0"))) {
			}

			if(fraction.length() > decimalDigits) {
				fraction = fraction.substring(0, decimalDigits);
			}
		} else {
			dot = text.length();
		}

		long whole = 0L;
		if(start != dot) {
			whole = Long.parseLong(text.substring(start, dot));
		}

		long fractionValue = Long.parseLong(fraction) + 1L;
		// For "1.5": the fraction "5000" gives 5001, (5001 << 12) / 10000 = 2048, and adding 1 <<
		// 12 makes 6144.
		long result = (whole << fractionBits) + (fractionValue << fractionBits) / decimalScale;
		// The sign is applied after the magnitude is built. For "-.5", start equals dot, so whole
		// stays 0.
		if(start == 1) {
			result = -result;
		}

		return (int)result;
	}
}
