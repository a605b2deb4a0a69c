/*
 * Runnable that only calls startController on the service it holds; the service's own null check
 * covers the case where it was already destroyed.
 */
package yo.host.service;

/**
 * Starts the service's notification once the host has loaded the options it reads.
 */
class ControllerStartRunnable implements Runnable {
	final OngoingNotificationService service;

	ControllerStartRunnable(OngoingNotificationService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.startController();
	}
}
