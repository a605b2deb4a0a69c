/*
 * Completion handler for a FusedLocationMonitor last-location request: it clears the monitor's
 * reference to the request, and unless the monitor is disposed, passes a successful non-null
 * result to onLocationReceived, logs the monitor's current fix when debugging, then starts
 * tracking if fine-location permission is held, or stops it otherwise.
 */
package yo.host.location;

import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.runtime.AppLog;

class LastLocationListener implements OnCompleteListener<Location> {
    final FusedLocationMonitor monitor;

    LastLocationListener(FusedLocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onComplete(@NonNull Task<Location> task) {
        // Cleared first and even after dispose, so the monitor no longer holds a finished task.
        this.monitor.lastLocationTask = null;
        if (!this.monitor.disposed) {
            if (task.isSuccessful()) {
                Location res = task.getResult();
                if (res != null) {
                    this.monitor.onLocationReceived(res);
                }
            }

            if (GoogleGeoLocationMonitor.debug) {
                StringBuilder builder = (new StringBuilder()).append("GoogleFusedLocationMonitor.onLastLocationReceived(), location: ");
                String locationInfo;
                if (this.monitor.androidLocation == null) {
                    locationInfo = "null";
                } else {
                    locationInfo = this.monitor.androidLocation.getLatitude() + ", " + this.monitor.androidLocation.getLongitude() + ", accuracy=" + this.monitor.androidLocation.getAccuracy();
                }

                AppLog.debug(builder.append(locationInfo).toString());
            }

            // Runtime permissions exist from API 23; below that the permission is granted at
            // install, so tracking begins.
            if (Build.VERSION.SDK_INT >= 23 && this.monitor.context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                this.monitor.stopTracking();
            } else {
                this.monitor.beginTracking();
            }

        }
    }
}
