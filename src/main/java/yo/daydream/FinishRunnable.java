/*
 * Finishes the dream service; FinishScheduler posts it to the main thread.
 */
package yo.daydream;

class FinishRunnable implements Runnable {
	final FinishScheduler scheduler;

	FinishRunnable(FinishScheduler s) {
		this.scheduler = s;
	}

	@Override
	public void run() {
		scheduler.service.finish();
	}
}
