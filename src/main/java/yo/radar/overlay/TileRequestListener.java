/*
 * A repository sink that posts both repository events to the controller's handler, so the
 * controller is only touched on that handler's thread.
 */
package yo.radar.overlay;

import yo.radar.tile.repository.TileData;
import yo.radar.tile.repository.TileSink;

/**
 * Hears the tile repository: a download that starts registers the tile as loading, a finished one
 * updates the overlay; both on the main thread.
 */
class TileRequestListener implements TileSink {
    final TileOverlayController controller;

    TileRequestListener(TileOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onTileLoaded(final TileData td) {
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                controller.onTileStateChanged(td);
            }
        });
    }

    @Override
    public void onTileDownloadStarted(final TileKey key) {
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                // The destroyed check runs inside the posted task because the controller can be
                // destroyed between the post and the run. Loaded tiles are passed on without this
                // check.
                if (!controller.destroyed) controller.loadTile(key);
            }
        });
    }
}
