package yo.host.ui.location.organizer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.location.organizer.events.PermissionRequestEvent;

class LocationPermissionListener implements EventListener {
    final LocationOrganizer organizer;


    LocationPermissionListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        this.organizer.hideProgress();
        boolean denied;
        // Runtime permissions exist only from API 23, so older releases go straight to the
        // geolocation check.
        if(Build.VERSION.SDK_INT >= 23) {
            if(this.organizer.host.getActivity().checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_DENIED) {
                denied = true;
            } else {
                denied = false;
            }

            SharedPreferences prefs = this.organizer.host.getActivity().getPreferences(Activity.MODE_PRIVATE);
            // shouldShowRequestPermissionRationale returns false both before the first request and
            // after a permanent denial. This stored flag tells the two apart.
            boolean requestedBefore = prefs.getBoolean("location_permission_requested", false);

            // If the permission is denied after an earlier request and no rationale should be shown,
            // the system dialog will not appear again, so app settings are opened instead.
            if(!this.organizer.host.getActivity().shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") && denied && requestedBefore) {
                this.organizer.openAppSettings();
                return;
            }

            if(denied) {
                // The flag is saved before dispatching, so the next denied attempt counts as a
                // repeat and not as a first request.
                prefs.edit().putBoolean("location_permission_requested", true).apply();
                // The permission name travels in the event together with request code 1.
                this.organizer.permissionDispatcher.dispatch(new PermissionRequestEvent("android.permission.ACCESS_FINE_LOCATION", 1));
                return;
            }
        }

        // Reached when the permission is granted, or on releases below API 23.
        if(!this.organizer.locationManager.isAndroidGeoLocationEnabled()) {
            this.organizer.promptEnableGeolocation();
        } else {
            this.organizer.requestLocation();
        }
    }
}
