/*
 * Takes the choice made on the composite's error event. A retry clears the composite's error, and
 * the choice then goes to the child's event through the child's controller.
 */
package app.task.composite;

class ErrorResolutionCallback implements TaskEvent.ResolutionCallback {

	final ErrorSignalRunnable signal;

	ErrorResolutionCallback(ErrorSignalRunnable signal) {
		this.signal = signal;
	}

	@Override
	public void onResolved(final boolean retry, final boolean skip) {
		if (retry) {
			signal.owner.composite.myError = null;
		}
		
		signal.task.getThreadController().execute(new ErrorChoiceRunnable(this, retry, skip));
	}

}
