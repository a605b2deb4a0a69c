/*
 * Wraps a runnable so that, when this one runs, the wrapped one is passed to the host's
 * runWhenReady instead of being run directly.
 */
package yo.host;

/**
 * A posted runnable that waits for the host to be ready before it runs.
 */
class ReadyRunnable implements Runnable {
	final AppHost host;
	final Runnable runnable;

	ReadyRunnable(AppHost host, Runnable runnable) {
		this.host = host;
		this.runnable = runnable;
	}

	@Override
	public void run() {
		host.runWhenReady(runnable);
	}
}
