package unnamed;

/**
 * Simple mutable int holder, reset to zero on creation.
 */
public final class Cursor
{
	public int value;
	
	public Cursor ()
	{
		resetValue ();
	}
	
	public void resetValue ()
	{
		this.value = 0;
	}

	// the index argument is not used
	public final void setValue (int index, int value)
	{
        this.value = value; 
    }
}
