/*
 * Keeps renderables in the order added; add refreshes childCount, the bound that scenes and menus
 * loop to.
 */
package unnamed;

import java.util.Vector;

public class Group {
	private Vector children = new Vector();
	public int childCount;

	public void add(Renderable r) {
		children.addElement(r);
		childCount = children.size();
	}

	public Renderable getChild(int i) {
		return (Renderable) children.elementAt(i);
	}
}
