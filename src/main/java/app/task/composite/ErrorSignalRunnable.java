package app.task.composite;

class ErrorSignalRunnable implements Runnable {

	final ChildErrorListener composite;

	final Task2 task;

	final TaskEvent event;

	ErrorSignalRunnable(ChildErrorListener composite, Task2 task, TaskEvent event) {
		this.composite = composite;
		this.task = task;
		this.event = event;
	}

	@Override
	public void run() {
		// A new "error" event is raised with the composite as its target, so listeners of the
		// composite see it as its own error.
		TaskEvent newEvent = new TaskEvent("error");
		newEvent.setTarget(composite.composite);
		composite.composite.myError = task.getError();

		composite.composite.myErrorEvent = newEvent;

		// Both hooks point back here so the answer can be sent on to the child's own event.
		newEvent.retryRunnable = new ErrorDecisionRunnable(this, newEvent);
		newEvent.resolutionCallback = new ErrorResolutionCallback(this);
		composite.composite.onErrorSignal.dispatch(newEvent);
	}

}
