package unnamed;

/**
 * One row of a menu page: the label id it shows and the page it leads to.
 */
public final class MenuItem {
	public int id;
	/**
	 * Page opened on select; -1 when configure got no targets.
	 */
	public int target;
}
