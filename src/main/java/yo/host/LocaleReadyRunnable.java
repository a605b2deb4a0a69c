/*
 * The second step of the host start. AppHost.start hands it to the locale task, and run continues
 * with loadOptions.
 */
package yo.host;

/**
 * Once the locale is loaded the options file is read.
 */
class LocaleReadyRunnable implements Runnable {
	final AppHost host;

	LocaleReadyRunnable(AppHost host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.loadOptions();
	}
}
