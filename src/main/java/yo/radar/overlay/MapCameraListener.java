/*
 * Passes a finished camera move to the controller as a tile request for the given moment. It does
 * nothing once the controller is destroyed or when no moment is shown.
 */
package yo.radar.overlay;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * After the user moves the map, loads the tiles now in view for the shown time step.
 */
class MapCameraListener {
    final TileOverlayController controller;

    MapCameraListener(TileOverlayController controller) {
        this.controller = controller;
    }

    void onCameraMoved(CameraPosition position, TilePeriod moment) {
        if (controller.destroyed || moment == null) return;
        controller.requestTimeMomentTiles(moment);
    }
}
