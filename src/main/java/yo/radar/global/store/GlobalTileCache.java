/*
 * Lazily loads and holds one parsed capabilities document. All callers share it through a
 * synchronized getter, which downloads again once the copy is five minutes old.
 */
package yo.radar.global.store;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import yo.radar.data.model.RenderedTile;
import yo.radar.overlay.RadarServerConfig;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

/**
 * Keeps the radar server's capabilities for a few minutes; global tile requests and the
 * capabilities request read them from here.
 */
public class GlobalTileCache {
    private static final String TAG = AppConstants.TAG_PREFIX + "::GlobalTileCache";
    private static final long KEEP_MILLIS = TimeUnit.MINUTES.toMillis(5);
    private RenderedTile tile;

    /**
     * Blocking: loads the capabilities when missing or expired. Null when they can't be loaded.
     */
    public synchronized RenderedTile getTile() {
        // The method is synchronized, so concurrent callers wait for one download instead of each
        // starting their own. Age is counted from the start of the download, because now also
        // becomes the load time.
        long now = System.currentTimeMillis();
        // A copy loaded at time t is returned unchanged for a call at t plus 4 minutes; a call at
        // t plus 5 minutes downloads again.
        if (tile != null && now - tile.loadTime < KEEP_MILLIS) return tile;
        try {
            byte[] bytes = RadarServerConfig.download(RadarServerConfig.getInstance().getCapabilitiesUrl());
            tile = RenderedTile.parse(new String(bytes, StandardCharsets.UTF_8), now);
        } catch (Exception e) {
            DebugLog.error(TAG, "getTile: %s", e);
            // After a failure nothing is kept, so the next call tries again at once.
            tile = null;
        }
        return tile;
    }
}
