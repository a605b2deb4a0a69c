/*
 * Schedules a signal that fires on the thread controller of the thread that built the timer. start
 * posts the timer's tick task after the delay, and the task posts itself again after each dispatch
 * while the timer runs. stop removes the pending task. A repeatCount of 0 keeps ticking until
 * stopped, and a positive count N stops after N ticks.
 */
package rs.lib.util;

import app.runtime.AppLog;
import app.runtime.event.Signal;
import app.thread.ThreadController;
import app.thread.ThreadRegistry;

public class Timer {
	/**
	 * Shared by all timers: each constructor takes the current value as its id and then increments
	 * it, so ids go 0, 1, 2 in creation order.
	 */
	private static int instanceCount;
	
	/**
	 * The same task object is posted every time, so removeCallbacks in stop can find and cancel
	 * it.
	 */
	Runnable task = new TimerTickTask(this);
	
	public int id = 0;
	public Signal dispatcher = new Signal();
	
	public String name;
	int repeatCount = 0;
	int tickCount;
	boolean running = false;
	long delay;
	private long startTime = 0;
	ThreadController threadController;

	public Timer(long delay){
		this(delay, 0);
	}
	
	public Timer(long delay, int repeatCount) {
		this.id = instanceCount;
		instanceCount++;
		// If ThreadRegistry has no controller for the building thread, the constructor throws.
		threadController = ThreadRegistry.current();
		if (this.threadController == null) {
			throw new RuntimeException("threadController is null, current thread=" + Thread.currentThread());
		}
		if (delay > Long.MAX_VALUE) {
			AppLog.error("Timer(), delay is too big, value=" + delay + ", shrinked");
			delay = Long.MAX_VALUE;
		}
		this.running = false;
		this.delay = delay;
		this.repeatCount = repeatCount;
	}
	
	public void setRunning(boolean running){
		if (this.running == running) {
			return;
		}

		if(running) this.start(); else this.stop();
	}

	public long getDelay() {
		return delay;
	}

	/**
	 * Measured from the latest start; before any start, startTime is 0, so this returns the full
	 * clock value.
	 */
	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	public boolean isRunning() {
		return running;
	}

	public void cancel() {
		this.stop();
	}

	public void start(){
		if (running) return;

		// With repeatCount 3, a timer restarted after its three ticks counts again from 0.
		if (repeatCount != 0) tickCount = 0;
		running = true;
		startTime = System.currentTimeMillis();
		threadController.postDelayed(task, delay);
	}

	public void stop() {
		if (!this.running) {
			return;
		}
		this.running = false;
		this.threadController.removeCallbacks(this.task);
		this.tickCount = 0;
	}

	public void setDelay(long delay) {
		if (this.delay == delay) {
			return;
		}
		if (delay > Long.MAX_VALUE) {
			AppLog.error("Timer.setDelay(), delay is too big, value=" + delay + ", shrinked");
			delay = Long.MAX_VALUE;
		}
		// stop cancels the pending tick and zeroes tickCount, so the new delay runs from now.
		if (this.running) {
			this.stop();
			this.delay = delay;
			this.start();
		} else {
			this.delay = delay;
		}
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int getTickCount() {
		return tickCount;
	}
}
