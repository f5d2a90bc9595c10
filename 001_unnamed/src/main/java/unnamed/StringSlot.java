/*
 * Holds a text and cursor; clear sets text to null, not empty.
 */
package unnamed;

public final class StringSlot
{	
	public String text = "";
	public int cursor = 0;
	
	public final void clear()
	{
		this.text = null;
		this.cursor = 0;
	}
}
