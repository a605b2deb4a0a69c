/*
 * Reports failures of a location-update request as analytics asserts, using the status message of
 * an ApiException and the plain exception message otherwise; it neither retries nor changes
 * monitor state.
 */
package yo.host.location;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;

import app.runtime.AppLog;

class LocationUpdateFailureListener implements OnFailureListener {
    final FusedLocationMonitor monitor;

    LocationUpdateFailureListener(FusedLocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onFailure(@NonNull Exception ex) {
        if (ex instanceof ApiException) {
            AppLog.logAnalyticsAssert("onFailureLocationUpdates, ApiException", ((ApiException) ex).getStatusMessage());
        } else {
            AppLog.logAnalyticsAssert("onFailureLocationUpdates", ex.getMessage());
        }

    }
}
