package app.task.composite;

class ErrorChoiceRunnable implements Runnable {

	final ErrorResolutionCallback callback;

	final boolean retry;

	final boolean skip;

	ErrorChoiceRunnable(ErrorResolutionCallback k_, boolean d_, boolean s_) {
		callback = k_;
		retry = d_;
		skip = s_;
	}

	@Override
	public void run() {
		// Hands the choice on to the callback the original child event carries, on the child's
		// controller thread.
		callback.signal.event.resolutionCallback.onResolved(retry, skip);
	}

}
