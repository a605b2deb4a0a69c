/*
 * Returns true, consuming the touch, only when playback was running and it stopped it. When
 * nothing is playing it returns false and leaves the touch to the map.
 */
package yo.radar.overlay;

/**
 * A touch on the map stops playback, so the user can move it.
 */
class TouchGestureListener {
    final TileOverlayController controller;

    TouchGestureListener(TileOverlayController controller) {
        this.controller = controller;
    }

    boolean onTouchDown(TilePeriod moment) {
        if (!controller.isPlaying()) return false;
        controller.stop();
        return true;
    }
}
