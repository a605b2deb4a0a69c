/*
 * When run, calls enableCurrentLocation on the fragment passed to its constructor.
 */
package yo.host.ui.location.properties;

class ReloadRunnable implements Runnable {
	final private LocationPropertiesFragment fragment;

	ReloadRunnable(LocationPropertiesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.enableCurrentLocation();
	}
}
