/*
 * Finishes the task only when the given event is still unresolved and the task is running.
 */
package app.task.composite;

class FinishIfRunningRunnable implements Runnable {

	final Task2 task;
	
	final TaskEvent event;
	
	
	FinishIfRunningRunnable(Task2 task, TaskEvent event) {
		this.task = task;
		this.event = event;
	}

	
	@Override
	public void run() {
		if (!event.isResolved() && task.isRunning()) {
			task.finish();
		}
	}

}
