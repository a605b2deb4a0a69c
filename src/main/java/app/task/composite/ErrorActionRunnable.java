/*
 * Completes a pending error event: it marks the event for retry when asked, then marks it done in
 * either case.
 */
package app.task.composite;

class ErrorActionRunnable implements Runnable {

	final ErrorDecisionRunnable decision;

	final boolean retry;

	ErrorActionRunnable(ErrorDecisionRunnable decision, boolean retry) {
		this.decision = decision;
		this.retry = retry;
	}

	@Override
	public void run() {
		if (retry) {
			decision.signal.event.markRetry();
		}
		decision.signal.event.markDone();
	}

}
