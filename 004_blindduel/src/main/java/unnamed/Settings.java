package unnamed;

/** User settings, switched on the options page. */
public class Settings {
	/**
	 * Flipped by BaseEngine.showSetting for the actions set:simpleMenu and set:colorText.
	 */
	public static boolean simpleMenu;
	public static boolean colorText;
}
