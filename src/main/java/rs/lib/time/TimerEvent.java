package rs.lib.time;

public abstract class TimerEvent {
	/**
	 * Milliseconds to wait before the event fires.
	 */
	public long delay;
	/**
	 * Fire time on the queue's clock, assigned when the event is added to a timer queue.
	 */
	public long fireTime;

	public TimerEvent(long delay) {
		this.delay = delay;
	}

	/**
	 * onClear is true when the event is dropped by clearEvents or removeEvent instead of firing.
	 */
	public abstract void run(boolean onClear);
	
}
