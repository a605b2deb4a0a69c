/*
 * A repository sink that passes each loaded tile straight to the controller on the calling thread,
 * without posting to a handler, and ignores download starts.
 */
package yo.radar.overlay;

import yo.radar.tile.repository.TileData;
import yo.radar.tile.repository.TileSink;

/**
 * Receives the tiles of a moment request that are ready at once; the others arrive later through
 * the repository listener.
 */
class TileRequestCallback implements TileSink {
    final TileOverlayController controller;

    TileRequestCallback(TileOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public void onTileLoaded(TileData td) {
        controller.onTileStateChanged(td);
    }

    @Override
    public void onTileDownloadStarted(TileKey key) {
    }
}
