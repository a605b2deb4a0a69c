/*
 * Geolocation info callback bound to a MainFragment; beyond holding the fragment it declares no
 * methods of its own.
 */
package yo.activity;

import yo.host.location.GoogleGeoLocationMonitor;

class FragmentCallback implements GoogleGeoLocationMonitor.LocationInfoCallback {
        final MainFragment fragment;

        FragmentCallback(MainFragment fragment) {
            this.fragment = fragment;
        }
    }
