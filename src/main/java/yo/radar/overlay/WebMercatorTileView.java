/*
 * Adapts the map to the touch interceptor. It keeps the moment currently shown and passes it with
 * each touch down to the gesture listener. On touch up it passes the moment with the map's camera
 * position to the camera listener. setMoment must be kept current, or tiles are requested for a
 * stale step.
 */
package yo.radar.overlay;

import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;

import yo.radar.tile.view.TouchListener;

/**
 * The map the overlays are drawn on, as the touch interceptor sees it: touches go to the gesture
 * listener, camera moves to the camera listener.
 */
public class WebMercatorTileView implements TouchListener {
    private final GoogleMap map;
    private final MapCameraListener cameraListener;
    private TouchGestureListener gestureListener;
    private TilePeriod moment;

    public WebMercatorTileView(GoogleMap map, MapCameraListener cameraListener) {
        this.map = map;
        this.cameraListener = cameraListener;
    }

    public void setGestureListener(TouchGestureListener listener) {
        gestureListener = listener;
    }

    public void setMoment(TilePeriod moment) {
        this.moment = moment;
    }

    @Override
    public boolean onTouchDown(MotionEvent me) {
        // With no gesture listener set, the touch is never consumed.
        return gestureListener != null && gestureListener.onTouchDown(moment);
    }

    /**
     * A finished gesture may have moved the camera.
     */
    @Override
    public boolean onTouchUp(MotionEvent me) {
        cameraListener.onCameraMoved(map.getCameraPosition(), moment);
        // Always false, so the touch up is left to the map.
        return false;
    }
}
