/*
 * Keeps a resolvable failure of a FusedLocationMonitor request in the monitor's
 * resolvableException field; only status code 6 together with a ResolvableApiException is stored,
 * and any other failure leaves the monitor unchanged.
 */
package yo.host.location;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnFailureListener;

class LocationFailureListener implements OnFailureListener {
    final FusedLocationMonitor monitor;

    LocationFailureListener(FusedLocationMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onFailure(@NonNull Exception ex) {
        ApiException apiException = (ApiException) ex;
        if (apiException.getStatusCode() == 6 && ex instanceof ResolvableApiException) {
            this.monitor.resolvableException = (ResolvableApiException) ex;
        }

    }
}
