/*
 * A runnable for one moment that asks the controller for that moment's tiles. When it finally
 * runs, it rechecks that the controller is alive and still playing, so a late run after stop or
 * destroy does nothing.
 */
package yo.radar.overlay;

/**
 * Requests the tiles of the next moment still to load while playing.
 */
class TileDataUpdateRunnable implements Runnable {
    final TileOverlayController controller;
    final TilePeriod moment;

    TileDataUpdateRunnable(TileOverlayController controller, TilePeriod moment) {
        this.controller = controller;
        this.moment = moment;
    }

    @Override
    public void run() {
        if (controller.destroyed || !controller.isPlaying()) return;
        controller.requestTimeMomentTiles(moment);
    }
}
