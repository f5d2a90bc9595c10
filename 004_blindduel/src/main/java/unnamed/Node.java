package unnamed;

/** The name of a page object. */
public class Node {
	private String name;

	public Node(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gives 0 when the name starts with s, and -1 when s does not occur.
	 */
	public int indexOf(String s) {
		return name.indexOf(s);
	}

	public String toString() {
		return name;
	}
}
