/*
 * Checks whether the composite's error event was resolved. It then has the child's controller mark
 * the child's event done, with retry only if it was resolved.
 */
package app.task.composite;

class ErrorDecisionRunnable implements Runnable {

	final ErrorSignalRunnable signal;

	final TaskEvent event;

	ErrorDecisionRunnable(ErrorSignalRunnable signal, TaskEvent event) {
		this.signal = signal;
		this.event = event;
	}

	@Override
	public void run() {
		boolean resolved = event.isResolved();
		signal.task.getThreadController().execute(new ErrorActionRunnable(this, resolved));
	}

}
