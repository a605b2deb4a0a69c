/*
 * A map TileProvider for one moment and layer. Each call builds a TileKey from the map's x, y and
 * zoom plus that moment and layer, reads the tile from the repository, and wraps its bytes in a
 * square Tile of TILE_SIZE. A tile with no bytes gets the icon bytes instead. The optional handler
 * only receives a logging task.
 */
package yo.radar.overlay;

import android.os.Handler;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import yo.radar.tile.repository.TileData;
import yo.radar.tile.repository.TileRepository;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

/**
 * Gives the map the tiles of one moment from the repository; a tile not yet loaded comes as its
 * placeholder and is drawn again once the overlay is reset.
 */
public class TileOverlayProvider implements TileProvider {
    private static final String TAG = AppConstants.TAG_PREFIX + "::TileOverlayProvider";
    private final TileRepository repository;
    private final TilePeriod moment;
    private final RadarSource layer;
    private byte[] iconBytes;
    private Handler handler;

    public TileOverlayProvider(TileRepository repository, TilePeriod moment, RadarSource layer) {
        this.repository = repository;
        this.moment = moment;
        this.layer = layer;
    }

    /**
     * Called on the map's tile thread.
     */
    @Override
    public Tile getTile(int x, int y, int zoom) {
        final TileData tile = repository.getTile(new TileKey(x, y, zoom, moment, layer));
        // The log runs on the handler's thread rather than the map's tile thread, and only when a
        // handler is set.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.verbose(TAG, "getTile: %s", tile);
                }
            });
        }
        // The repository's data goes to the map as read; the icon bytes are used only when that
        // data is null or empty.
        byte[] data = tile.data;
        // A tile without bytes shows the refresh icon.
        if (data == null || data.length == 0) data = iconBytes;
        return new Tile(AppConstants.TILE_SIZE, AppConstants.TILE_SIZE, data);
    }

    /**
     * Until this is set, a tile without bytes is returned with null data.
     */
    public void setIconBytes(byte[] bytes) {
        iconBytes = bytes;
    }

    /**
     * Set in debug builds: each tile handed out is logged on this handler's thread.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
