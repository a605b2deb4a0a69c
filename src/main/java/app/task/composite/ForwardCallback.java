/*
 * Relays a retry-or-skip choice unchanged to the wrapped event's resolution callback, read at the
 * moment of the call.
 */
package app.task.composite;

class ForwardCallback implements TaskEvent.ResolutionCallback {
	
	final Task2 task;
	
	final TaskEvent event;
	
	
	ForwardCallback(Task2 task, TaskEvent event) {
		this.task = task;
		this.event = event;
	}

	
	@Override
	public void onResolved(boolean retry, boolean skip) {
		event.resolutionCallback.onResolved(retry, skip);	
	}
	
}
