package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that can hand a URL to the device.
 */
public abstract class NativeScreen extends Canvas {
	protected MIDlet midlet;

	/**
	 * midlet must be set before this is called. platformRequest may throw, and the caller has to
	 * handle it.
	 */
	public void openUrl(String url) throws Exception {
		this.midlet.platformRequest(url);
	}
}
