/*
 * After the location-settings check succeeds, requests continuous updates from the monitor's fused
 * client with its stored request and callback, marks updates as requested, and attaches the
 * monitor's failure listener to the returned task; without fine-location permission on API 23 and
 * later it only logs a Crashlytics note.
 */
package yo.host.location;

import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

class LocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    final FusedLocationMonitor monitor;

    LocationSettingsSuccessListener(FusedLocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        if (Build.VERSION.SDK_INT < 23 || this.monitor.context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            this.monitor.updatesRequested = true;
            // A null looper makes the client deliver callbacks on the calling thread.
            this.monitor.settingsTask = this.monitor.fusedClient.requestLocationUpdates(this.monitor.locationRequest, this.monitor.locationCallback, null);
            this.monitor.settingsTask.addOnFailureListener(this.monitor.failureListener);
        } else {
            com.crashlytics.android.Crashlytics.log("No permission given for location update, skipped");
        }

    }
}
