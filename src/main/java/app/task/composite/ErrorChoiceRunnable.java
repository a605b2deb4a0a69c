/*
 * Passes a retry-or-skip choice on to the resolution callback of the child's original error event.
 */
package app.task.composite;

class ErrorChoiceRunnable implements Runnable {

	final ErrorResolutionCallback callback;

	final boolean retry;

	final boolean skip;

	ErrorChoiceRunnable(ErrorResolutionCallback callback, boolean retry, boolean skip) {
		this.callback = callback;
		this.retry = retry;
		this.skip = skip;
	}

	@Override
	public void run() {
		callback.signal.event.resolutionCallback.onResolved(retry, skip);
	}

}
