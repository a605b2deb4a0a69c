/*
 * Hands control back to the host by calling onModelLoaded on whichever thread this runnable is
 * posted to.
 */
package yo.host;

/**
 * Finishes the start on the main thread once the model is read.
 */
class ModelReadyRunnable implements Runnable {
	final AppHost host;

	ModelReadyRunnable(AppHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.onModelLoaded();
	}
}
