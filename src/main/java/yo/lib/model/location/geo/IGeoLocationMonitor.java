/*
 * Contract only: a caller pairs each requestWatching() with one releaseWatching(), listens on the
 * returned signal and calls dispose() when done.
 */
package yo.lib.model.location.geo;

import java.util.ArrayList;

import app.runtime.event.Signal;

/**
 * Device location source the LocationManager uses for "#home": watching is reference counted by
 * requestWatching()/releaseWatching().
 */
public interface IGeoLocationMonitor {
	void requestWatching();

	void releaseWatching();

	/**
	 * Dispatched when a new geo location is known.
	 */
	Signal getLastGeoLocationChangeSignal();

	/**
	 * Location ids detected so far, most recent last.
	 */
	ArrayList<String> getVisitedLocationIds();

	void dispose();
}
