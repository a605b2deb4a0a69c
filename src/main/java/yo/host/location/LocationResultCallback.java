/*
 * Receives batched location results for a FusedLocationMonitor: each fix in the batch is only
 * logged in debug mode, while the result's last location is the one acted on, passed to the
 * monitor's onLocationReceived and then to each pending request's onLocationUpdate. A result
 * without a last location changes nothing.
 */
package yo.host.location;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Date;
import java.util.List;

import app.runtime.AppLog;
import rs.lib.time.TimeUtil;

class LocationResultCallback extends LocationCallback {
    final FusedLocationMonitor monitor;

    LocationResultCallback(FusedLocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onLocationResult(LocationResult value) {
        List locations = value.getLocations();
        if (GoogleGeoLocationMonitor.debug) {
            String sizeMessage = "Locations fix available, size=" + locations.size();
            AppLog.debug(sizeMessage);
        }
        // This loop only produces debug output; nothing else uses the individual fixes.
        int count = locations.size();

        for (int i = 0; i < count; ++i) {
            Location loc = (Location) locations.get(i);
            if (GoogleGeoLocationMonitor.debug) {
                String locationMessage = "location, " + loc.getLatitude() + ", " + loc.getLongitude() + ", accuracy=" + loc.getAccuracy() +
                        ", provider=" + loc.getProvider() + ", time=" + TimeUtil.formatGmt(loc.getTime());
                AppLog.debug(locationMessage);
            }
        }
        // The newest fix of the batch is taken as the best one.
        Location bestLocation = value.getLastLocation();
        if (GoogleGeoLocationMonitor.debug) {
            AppLog.debug("GeoLocationManager.onLocationChanged()");
            StringBuilder builder = (new StringBuilder()).append("bestLocation: ");
            String locationInfo;
            if (bestLocation == null) {
                locationInfo = "null";
            } else {
                locationInfo = bestLocation.getLatitude() + ", " + bestLocation.getLongitude() + ", accuracy=" + bestLocation.getAccuracy();
            }
            // Null checks keep the debug message buildable when the batch has no last location.
            String bestMessage = builder.append(locationInfo).append(", time=").append(
                    bestLocation == null ? "null" : new Date(bestLocation.getTime())).toString();
            AppLog.debug(bestMessage);
        }

        if (bestLocation != null) {
            // The monitor receives the fix first, then each pending request, whose handler only
            // logs it.
            this.monitor.onLocationReceived(bestLocation);

            for (int i = 0; i < this.monitor.requests.size(); ++i) {
                this.monitor.requests.get(i).onLocationUpdate(bestLocation);
            }

        }
    }
}
