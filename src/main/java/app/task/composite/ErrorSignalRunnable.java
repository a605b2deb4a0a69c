/*
 * Re-raises a child's error as the composite's own error event. The composite adopts the child's
 * error and stores the new event. The event carries a retry runnable and a resolution callback
 * that relay the outcome back to the child's original event.
 */
package app.task.composite;

class ErrorSignalRunnable implements Runnable {

	final ChildErrorListener owner;

	final Task2 task;

	final TaskEvent event;

	ErrorSignalRunnable(ChildErrorListener owner, Task2 task, TaskEvent event) {
		this.owner = owner;
		this.task = task;
		this.event = event;
	}

	@Override
	public void run() {
		TaskEvent newEvent = new TaskEvent("error");
		newEvent.setTarget(owner.composite);
		owner.composite.myError = task.getError();

		owner.composite.myErrorEvent = newEvent;

		newEvent.retryRunnable = new ErrorDecisionRunnable(this, newEvent);
		newEvent.resolutionCallback = new ErrorResolutionCallback(this);
		owner.composite.onErrorSignal.dispatch(newEvent);
	}

}
