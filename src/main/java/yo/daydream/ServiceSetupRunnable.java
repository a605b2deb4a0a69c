/*
 * Passed to AppHost.runWhenReady in onAttachedToWindow, and builds the dream's session when run.
 */
package yo.daydream;

class ServiceSetupRunnable implements Runnable {
	final YoDreamService service;

	ServiceSetupRunnable(YoDreamService s) {
		this.service = s;
	}

	@Override
	public void run() {
		service.startSession();
	}
}
