/*
 * Forwards the Google Maps ready callback to the fragment's onMapReady, passing the GoogleMap
 * instance through unchanged.
 */
package yo.radar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class MapReadyHandler implements OnMapReadyCallback {
    private final RadarFragment fragment;

    MapReadyHandler(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        fragment.onMapReady(map);
    }
}
