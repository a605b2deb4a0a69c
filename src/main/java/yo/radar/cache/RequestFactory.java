/*
 * Builds requests for radar sources: tile requests are chosen by source type, with type 1 getting
 * a GlobalTileRequest that shares this factory's single GlobalTileCache, and fetch requests read
 * that same cache on the manager's serial executor. setManager must be called before
 * createFetchRequest and setHandler before any fetch runs, since both fields are read without
 * checks.
 */
package yo.radar.cache;

import android.os.Handler;

import yo.radar.global.GlobalTileRequest;
import yo.radar.global.store.GlobalTileCache;
import yo.radar.local.LocalTileRequest;
import yo.radar.overlay.RadarSource;
import yo.radar.overlay.TileKey;
import yo.radar.overlay.TileSpec;

public class RequestFactory {

    /**
     * One cache per factory, shared by every global tile request and every FetchTask.
     */
    final GlobalTileCache cache = new GlobalTileCache();
    private RequestManager manager;
    Handler handler;

    public TileRequest createTileRequest(int x, int y, TileSpec spec) {

        RadarSource source = spec.getSource();
        TileKey key = new TileKey(x, y, spec.getZoom(), spec.getTimestamp(), source);

        TileRequest request;
        if (source.getType() == 1) {
            GlobalTileRequest req = new GlobalTileRequest(key);
            request = req;
            req.setCache(cache);
            req.setLevel(source.getLevel());
        } else {
            request = new LocalTileRequest(key);
        }

        request.setCallback(source);

        return request;
    }

    public AbstractRequest createFetchRequest(RadarSource source) {

        if (source.getType() != 1) {
            throw new RuntimeException("Not implemented " + source);
        }

        AbstractRequest request = new FetchRequest(this);
        // The serial executor makes fetches run one at a time on the manager's pool.
        request.setExecutor(manager.getSerialExecutor());

        return request;

    }

    public void setManager(RequestManager manager) {
        this.manager = manager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
