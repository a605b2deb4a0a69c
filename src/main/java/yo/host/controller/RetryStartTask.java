/*
 * Shows the reload task under the wait screen with an immediate switch and no fade, unless the
 * task finished before this posted run came up.
 */
package yo.host.controller;

import app.task.composite.Task2;

class RetryStartTask implements Runnable {
	final StartWatcherListener listener;
	final Task2 task;
	
	RetryStartTask(StartWatcherListener listener, Task2 task) {
		this.listener = listener;
		this.task = task;
	}
	
	@Override
	public void run() {
		if (this.task.isFinished()) return;
		listener.controller.show(this.task, true);
	}
}
