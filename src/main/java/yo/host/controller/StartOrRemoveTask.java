/*
 * Posted by show() after the task joins the watcher group: it drops the task if it was cancelled
 * meanwhile, otherwise starts it, skipping tasks already running or finished.
 */
package yo.host.controller;

import app.task.composite.Task2;

class StartOrRemoveTask implements Runnable {
	final WaitScreenController controller;
	final Task2 task;
	
	StartOrRemoveTask(WaitScreenController controller, Task2 task) {
		this.controller = controller;
		this.task = task;
	}

	@Override
	public void run() {
		if (this.task.isCancelled()) {
			this.controller.watcherTask.remove(this.task);
		} else if (!this.task.isFinished() && !this.task.isRunning()) {
			this.task.start();
		}
	}

}
