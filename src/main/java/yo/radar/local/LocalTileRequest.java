/*
 * Runs load() on the executor when execute() is called, then posts the listeners' dispatch to the
 * main looper. load() builds the tile URL from the key, downloads it, and records the data and the
 * success flag. Subclasses override load() to add checks before the download.
 */
package yo.radar.local;

import android.os.Handler;
import android.os.Looper;

import yo.radar.cache.TileRequest;
import yo.radar.overlay.RadarServerConfig;
import yo.radar.overlay.TileKey;
import yo.radar.util.AppConstants;
import yo.radar.util.DebugLog;

/**
 * Downloads one tile from the radar server on the executor; completion is reported on the main
 * thread.
 */
public class LocalTileRequest extends TileRequest {
    private static final String TAG = AppConstants.TAG_PREFIX + "::LocalTileRequest";

    public LocalTileRequest(TileKey params) {
        super(params);
    }

    @Override
    public void execute() {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                load();
                // Posted after load() whatever its result, so listeners run on the main thread
                // once per execute and must read the success flag themselves.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listeners.dispatch(null);
                    }
                });
            }
        });
    }

    /**
     * Runs on the executor.
     */
    protected void load() {
        String url = RadarServerConfig.getInstance().getTileUrl(params.getLayer(), params.getPeriod().getTime(), params.getZoom(), params.getX(), params.getY());
        try {
            setData(RadarServerConfig.download(url));
            // Success is set only after the data is stored; any exception, including a non-200
            // answer, leaves success false.
            setSuccess(true);
        } catch (Exception e) {
            DebugLog.error(TAG, "load: %s", e);
            setSuccess(false);
        }
    }
}
