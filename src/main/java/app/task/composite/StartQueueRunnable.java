/*
 * Drains the composite's start queue front to back, starting each pool child through
 * startPoolTask.
 */
package app.task.composite;

/**
 * Starts the children taken into the start queue by doStart, one after another, while the
 * composite still runs; a watcher starts none.
 */
class StartQueueRunnable implements Runnable {

	final CompositeTask composite;

	StartQueueRunnable(CompositeTask composite) {
		this.composite = composite;
	}

	@Override
	public void run() {
		while (composite.myStartQueue != null && composite.myStartQueue.size() != 0) {
			// The task is taken off the queue before the checks, so on a break it is dropped from
			// the queue rather than left for later.
			Task2 task = composite.myStartQueue.remove(0);
			if (!composite.isRunning() || composite.myIsWatcher) {
				break;
			}
			if (task.isRunning() || task.isFinished()) {
				continue;
			}
			composite.startPoolTask(task);
		}
	}

}
