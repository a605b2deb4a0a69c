/*
 * Completes the retry event from the outcome of another event: it marks retry only if that event
 * was resolved, and marks done in every case.
 */
package app.task.composite;

class ResolveRunnable implements Runnable {

	final Task2 task;
	
	final TaskEvent event;
	
	final TaskEvent retryEvent;
	
	
	ResolveRunnable(Task2 task, TaskEvent event, TaskEvent retryEvent) {
		this.task = task;
		this.event = event;
		this.retryEvent = retryEvent;
	}
	
	
	@Override
	public void run() {
		if (event.isResolved()) {
			retryEvent.markRetry();
		}
		
		retryEvent.markDone();
	}
	
}
