package unnamed;

/**
 * Frame clock: deltaMillis is the time between two ticks, frameTime the time spent in the
 * current frame so far.
 */
public final class AudioPlayer {
	public int deltaMillis;
	public int frameTime;
	private long lastTick;

	public final void start() {
		this.lastTick = System.currentTimeMillis();
		this.deltaMillis = 0;
	}

	public final void tick() {
		long now = System.currentTimeMillis();
		this.deltaMillis = (int) (now - this.lastTick);
		this.lastTick = now;
	}

	public final void update() {
		tick();
		// Measured from ExtendedUi.frameStart, which run() sets at the top of each frame, so the
		// loop's sleep is not counted.
		this.frameTime = (int) (System.currentTimeMillis() - ExtendedUi.frameStart);
	}

	public final void reset() {
		start();
		this.frameTime = 0;
	}
}
