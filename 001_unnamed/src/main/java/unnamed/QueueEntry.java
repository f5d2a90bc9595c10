package unnamed;

/**
 * Preallocated and reused by the ring buffer in InputQueue; fields are overwritten on each
 * enqueue.
 */
public final class QueueEntry
{
	public byte type;	// event input number (first touch is zero)
	public byte kind;	// type of event (1 press, 2 drag, or 3 release)
	public short x;		// pixel x position
	public short y;		// pixel y position
	/**
	 * Truncated to int, so it wraps after about 24.8 days.
	 */
	public int time;	// milliseconds since the input queue was loaded
}
