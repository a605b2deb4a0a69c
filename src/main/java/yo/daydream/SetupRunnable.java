/*
 * Runs on the session's GL thread and skips setup if the window has already detached.
 */
package yo.daydream;

class SetupRunnable implements Runnable {
	final YoDreamService service;

	SetupRunnable(YoDreamService s) {
		this.service = s;
	}

	@Override
	public void run() {
		if (service.detached) return;
		service.setupSession();
	}
}
