/*
 * Asks the geo location monitor for a fresh fix by starting a LocationRequestTask with its cache
 * turned off. It does so on start and on each refresh, and only when geo location is on and a
 * monitor exists.
 */
package yo.activity;

import yo.host.AppHost;
import yo.host.location.GoogleGeoLocationMonitor;
import yo.host.location.LocationRequestTask;
import yo.lib.model.location.LocationManager;

/**
 * Keeps the home location current while the main screen runs: when geo location is on, a fresh
 * fix is asked for at start and on refresh.
 */
public class LocationController {
    final MainFragment fragment;

    public LocationController(MainFragment fragment) {
        this.fragment = fragment;
    }

    public void start() {
        // Starting does the same work as a refresh.
        refresh();
    }

    /**
     * Asks the geo location monitor for a new fix, bypassing the cached one.
     */
    public void refresh() {
        LocationManager manager = AppHost.getInstance().getModel().getLocationManager();
        // When geo location is off, no request is made.
        if (!manager.isGeoLocationEnabled()) return;
        // The cast assumes the monitor is a GoogleGeoLocationMonitor, and any other kind throws
        // ClassCastException.
        GoogleGeoLocationMonitor monitor = (GoogleGeoLocationMonitor) manager.getGeoLocationMonitor();
        if (monitor == null) return;
        LocationRequestTask task = new LocationRequestTask(monitor);
        // With useCache off, the task asks for a new position instead of returning the last known
        // one.
        task.useCache = false;
        task.start();
    }
}
