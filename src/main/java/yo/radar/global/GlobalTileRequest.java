/*
 * A tile request that first asks the shared capabilities cache whether the tile's layer is listed,
 * and only then downloads the tile through the inherited load.
 */
package yo.radar.global;

import yo.radar.data.model.RenderedTile;
import yo.radar.global.store.GlobalTileCache;
import yo.radar.local.LocalTileRequest;
import yo.radar.overlay.TileKey;

/**
 * A tile of a server layer: requested only when the layer is listed in the server's
 * capabilities, otherwise it fails without a download.
 */
public class GlobalTileRequest extends LocalTileRequest {
    private GlobalTileCache cache;
    private int level;

    public GlobalTileRequest(TileKey params) {
        super(params);
    }

    public void setCache(GlobalTileCache cache) {
        this.cache = cache;
    }

    /**
     * Image level of the layer; sent with the tile url.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    protected void load() {
        // Blocks while the cache loads the capabilities. setCache must have been called before the
        // request runs, since the cache is read without a check.
        RenderedTile caps = cache.getTile();
        if (caps == null || caps.get(params.getLayer().getLayerId()) == null) {
            // Failing here still lets execute() dispatch completion on the main thread.
            setSuccess(false);
            return;
        }
        super.load();
    }
}
