/*
 * When run, updates the fragment's weather section only if its reloadPending flag is set, then
 * clears the flag, so a second run does nothing until the flag is set again.
 */
package yo.host.ui.location.properties;

class DeferredUpdateRunnable implements Runnable {
	final private LocationPropertiesFragment fragment;

	DeferredUpdateRunnable(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (this.fragment.reloadPending) {
			this.fragment.updateWeatherSection();
			this.fragment.reloadPending = false;
		}
	}
}
