/*
 * Delegates to AppHost.loadModel on whichever thread executes this runnable.
 */
package yo.host;

/**
 * Reads the host model on its own thread.
 */
class ModelLoadRunnable implements Runnable {
	final AppHost host;

	ModelLoadRunnable(AppHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.loadModel();
	}
}
