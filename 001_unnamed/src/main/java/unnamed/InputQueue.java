package unnamed;

/**
 * Static pointer-event ring buffer with 20 slots. Events are collapsed when full, and the
 * per-pointer arrays track press state.
 */
public final class InputQueue
{
	private static final Object queueLock;
	private static final Object soundLock;
	
	static {
		queueLock = new Object();
		soundLock = new Object();
	}

	private static boolean enabled;
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	private static int overrideWidth;
	private static int overrideHeight;
	private static final long startTime = System.currentTimeMillis ();
	private static int head;	// index of next element that should be dequeued
	private static int tail;	// index of last element that we inserted
	private static QueueEntry[] entries;
	private static boolean[] pressed;
	private static int[] xs;	// x position of last event from this input
	private static int[] ys;
	private static long[] times;
	private static boolean paused;
	private static boolean suspended;
	private static boolean locked;
	private static int offsetX;
	private static int offsetY;
	private static int count;
	private static int lastX;
	private static int lastY;
	private static byte lastType;
	private static byte lastArg;

	private InputQueue ()
	{
	}

	public static boolean setEnabled (boolean state)
	{
		synchronized (queueLock)
		{
			if (InputQueue.enabled != state)
			{
				InputQueue.enabled = state;
				
				if (state == true)
				{
					// Entries are created once when enabled and then reused, so enqueue allocates
					// nothing.
					entries = new QueueEntry [20];
					for (int i=entries.length - 1; i>=0; --i)
					{
						entries [i] = new QueueEntry ();
					}
					reset ();					
				}
				else
				{
					entries = null;
					count = 0;
				}
			}
		}
		return true;
	}

	public static boolean isEnabled ()
	{
		return enabled;
	}

	public static void updateClip ()
	{
		// Reapplies the clip only while an override dimension is negative, which reloads the
		// screen size into the clip.
		if (overrideWidth < 0 || overrideHeight < 0)
		{
			setClip (clipX, clipY, overrideWidth, overrideHeight);
		}
		setOffset (ExtendedUi.instance.originX, ExtendedUi.instance.originY);
	}

	// adjustment to provided canvas coordinates, that bring us into the local coordinate space
	private static void setOffset (int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}


	// clipping in the local coordinate space
	private static boolean setClip (int x, int y, int width, int height)
	{
		synchronized (soundLock)
		{
			overrideWidth = width;
			overrideHeight = height;
			clipX = x;
			clipY = y;
			if (width >= 0)
			{
				clipWidth = width;
			}
			else
			{
				// A negative size means "use the whole screen" for that axis.
				clipWidth = ExtendedUi.instance.screenWidth;				
			}
			if (height >= 0)
			{
				clipHeight = height;
			}
			else
			{
				clipHeight = ExtendedUi.instance.screenHeight;
			}
		}
		return true;
	}
	
	public static boolean poll ()
	{
		// count is read outside the lock as a cheap early exit; the lock then guards the actual
		// dequeue.
		if (count > 0 && !suspended)
		{
			boolean okay = false;
			synchronized (queueLock)
			{
				if (enabled)
				{
					QueueEntry qe = entries [head];
					lastX = qe.x;
					lastY = qe.y;
					lastType = qe.kind;
					lastArg = qe.type;
					count--;
					head = (head + 1) % entries.length;
					okay = true;
				}
			}
			return okay;
		}
		return false;
	}

	public static void reset()
	{
		synchronized (queueLock)
		{
			count = 0;
			// tail points at the last written slot, so 19 makes the first enqueue land at slot 0.
			tail = 19;
			head = 0;
			lastX = 0;
			lastY = 0;
			lastType = 0;
		}
	}

	public static int getLastX() {
		return lastX;
	}

	public static int getLastY() {
		return lastY;
	}

	public static byte getLastType() {
		return lastType;
	}

	public static void init() {
		
		overrideWidth = -1;
		overrideHeight = -1;		
		clipWidth = ExtendedUi.instance.screenWidth;
		clipHeight = ExtendedUi.instance.screenHeight;
		// Per-pointer arrays have length 1, so only pointerId 0 is indexable; any other id throws.
		xs = new int [1];
		ys = new int [1];
		times = new long [1];
		pressed = new boolean [1];
		
	}
	
	
	public static void push(byte pointerId, int x, int y, byte state, long timestamp)
	{
		// Events are accepted while not locked and either paused or from pointer 0.
		if ( !locked && (paused || (pointerId == 0)))
		{
			boolean isDragging;
			x -= offsetX;
			y -= offsetY;

			synchronized(soundLock)
			{
				isDragging = ((x >= clipX) && (y >= clipY) && (x < clipX + clipWidth) && (y < clipY + clipHeight));

				// raise a virtual release event if the user drags off-screen while the input is pressed
				if (!isDragging && pressed[pointerId])
				{
					isDragging = true;
					// The release is clamped to the nearest edge; for example, with clipX=0 and
					// clipWidth=240, x=300 becomes 239.
					state = 3;
					if (x < clipX)
					{
						x = clipX;
					}
					else if (x >= clipX + clipWidth)
					{
						x = clipX + clipWidth - 1;
					}
					if (y < clipY)
					{
						y = clipY;
					}
					else if (y >= clipY + clipHeight)
					{
						y = clipY + clipHeight - 1;
					}
				}
			}

			if (isDragging)
			{
				if (!pressed[pointerId])
				{
					// without a prior PRESS: drop RELEASE events and treat DRAG as PRESS
					if (state == 3)
					{
						return;
					}
					else if (state == 2)
					{
						state = 1;
					}
				}

				//missing RELEASE event - so synthesize one
				if (state == 1 && pressed[pointerId])
				{
					enqueue (pointerId, xs[pointerId], ys[pointerId], (byte) 3, times[pointerId]);
				}

				// enqueue the current PRESS/RELEASE/DRAG event
				enqueue (pointerId, x, y, state, timestamp);
			}
		}
	}

	public static void setSuspended (boolean state)
	{
		suspended = state;
	}

	/**
	 * Releases every pointer still held, so no press is left dangling, for example when input is
	 * suspended.
	 */
	public static void flush()
	{
		long time = System.currentTimeMillis ();
		for (int i = 0; i < pressed.length; i++)
		{
			if (pressed[i])
			{
				enqueue((byte)i, xs[i], ys[i], (byte) 3, time);
			}
		}
	}

	public static void setLocked (boolean state)
	{
		locked = state;
	}
	
	
	private static void enqueue(byte pointerId, int x, int y, byte state, long timestamp)
	{
		
		synchronized (queueLock)
		{
			if (enabled)
			{
				// collapse the given event with any event that precedes it
				compact ();

				// add the new event to the queue
				count++;
				QueueEntry qe = entries [tail];
				qe.x = (short)x;
				qe.y = (short)y;
				qe.kind = state;
				qe.type = pointerId;
				qe.time = (int)(timestamp-startTime);
			}
		}

		// update per-input state
		pressed[pointerId] = (state == 1 || state == 2 );
		xs[pointerId] = x;
		ys[pointerId] = y;
		times[pointerId] = timestamp;
	}
	
	/**
	 * Advances tail. If that would overwrite the head, it drops the oldest event; a leading
	 * release, or a press immediately followed by its release, is dropped first, so pairing
	 * survives.
	 */
	private static void compact ()
	{
		// advance to the next queue slot
		int len = entries.length;
		tail = (tail + 1) % len;

		// if this pushes the end of queue into the head,
		// then we failed to handle the current element
		// and can't let this happen
		if ((count > 0) && (tail == head))
		{
			// the queue is full: drop the oldest event (or a PRESS/RELEASE pair) to make room
			int dequeue  = 1;
			int index = head;
			byte state = entries [index].kind;
			boolean dropFirst = false;
			if (state == 3)
			{
				index = (index + 1) % len;
				state = entries [index].kind;
				dropFirst = true;
			}

			// drop an unneeded input event from the start of the queue
			if (state == 1)
			{
				int newIndex = (index + 1) % len;
				state = entries [newIndex].kind;
				if (state == 3)
				{
					dequeue = 2;
				}
				else
				{
					// A lone press is moved forward over the next event before the head advances,
					// so the press itself is kept.
					swapEntries(index, newIndex);
				}
			}

			if (dropFirst)
			{
				// move sequence to cover the gap
				if (dequeue == 2)
				{
					index = (index + 1) % len;
				}
				swapEntries(head, index);
			}

			// move the start of the queue by the correct offset
			head = (head + dequeue) % len;

			// update the number of items in the queue
			count -= dequeue;
		}
	}
	
	private static void swapEntries(int index, int newIndex)
	{
		QueueEntry tmp = entries [index];
		entries [index] = entries [newIndex];
		entries [newIndex] = tmp;
	}

}
