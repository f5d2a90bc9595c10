package com.dorrenix.minifc.miniawt;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * The mini-AWT application: a MIDlet with the text, timing and resource helpers its pages use.
 */
public abstract class Application extends MIDlet {

	/** Localized text for the key; this build ships one language, so the default text is used. */
	public static String LT_TEXT(String key, String text) {
		// The key is not used; the given text is returned as it is.
		return text;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static boolean checkResourceExistence(String base, String name) {
		// base and name are joined with nothing between them, so a directory base must end in a
		// slash.
		InputStream in = Application.class.getResourceAsStream(base + name);
		if (in == null) {
			return false;
		}
		// The stream is opened only to test that it exists, and is closed at once.
		try {
			in.close();
		} catch (IOException e) {
		}
		return true;
	}
}
