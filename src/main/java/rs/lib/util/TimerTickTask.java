/*
 * Runs one Timer tick on the timer's thread: it counts the tick, dispatches the signal, then posts
 * itself again.
 */
package rs.lib.util;

class TimerTickTask implements Runnable{

	final Timer timer;

	TimerTickTask(Timer timer) {
		this.timer = timer;
	}

	private void tick() {
		if (!this.timer.running) {
			return;
		}
		this.timer.tickCount++;
		// With repeatCount 2, the second tick stops the timer first but still dispatches, so
		// listeners receive the last tick.
		if (this.timer.repeatCount != 0 && this.timer.tickCount >= this.timer.repeatCount) {
			this.timer.stop();
		}
		this.timer.dispatcher.dispatch(null);
		// Listeners may stop the timer during dispatch.
		if (!this.timer.running) {
			return;
		}
		this.timer.threadController.postDelayed(this, this.timer.delay);
	}
	
	@Override
	public void run() {
		// Ticks only run on the timer's own thread; otherwise the task is re-posted there
		if (this.timer.threadController.getThread() == Thread.currentThread()) {
			this.tick();
		} else {
			this.timer.threadController.post(this.timer.task);
		}
	}
}
