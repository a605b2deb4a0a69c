/*
 * Used as the session's finishCallback: running it posts a FinishRunnable, so the service finishes
 * on the main thread.
 */
package yo.daydream;

import app.runtime.App;

class FinishScheduler implements Runnable {
	final YoDreamService service;

	FinishScheduler (YoDreamService service) {
		this.service = service;
	}

	@Override
	public void run() {
		App.getInstance().mainThreadController.post(new FinishRunnable(this));
	}
}
