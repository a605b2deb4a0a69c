/*
 * Reacts to app-state changes while the monitor tracks: if a platform fix is known, it is compared
 * with the stored geo-location coordinates, and when needsDownload reports a move past its
 * threshold a manual download starts, which picks the downloader for the new foreground or
 * background state.
 */
package yo.host.location;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.model.location.geo.GeoLocationInfo;

class GeoStateListener implements EventListener {
    final GoogleGeoLocationMonitor monitor;

    GeoStateListener(GoogleGeoLocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onEvent(Event e) {
        AppLog.debug("GoogleGeoLocationMonitor.onBackgroundStateChange()");
        if (this.monitor.androidLocation != null) {
            GeoLocationInfo info = this.monitor.locationManager.getGeoLocationInfo();
            double lat = info.getLatitude();
            double lon = info.getLongitude();
            if (this.monitor.needsDownload(lat, lon, this.monitor.androidLocation)) {
                this.monitor.downloadLocationInfo(true);
            }
        }
    }
}
