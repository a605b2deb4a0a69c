/*
 * Animates a radar layer on a Google map by giving each time moment its own tile overlay and
 * stepping which overlay is visible. Every overlay's provider reads tiles from one shared
 * repository, which is wired in the constructor to a shared cache, a paused request manager and a
 * downloader. The constructor seeds a single moment at the cache init time. showOverlays must then
 * build the moment list, spread evenly over a cycle or taken from the layer's capability image
 * times. Tile state updates arrive in onTileStateChanged, which drives the per-moment pending
 * sets, overlay resets, loading signals and playback. A delayed handler task switches moments
 * while playing.
 */
package yo.radar.overlay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.runtime.App;
import app.runtime.AppLog;
import app.collections.ListUtils;
import app.runtime.event.Signal;
import rs.lib.util.GeneralUtils;
import rs.lib.util.StringUtils;
import yo.app.R;
import yo.radar.api.capabilities.LayerImage;
import yo.radar.data.model.RenderedTile;
import yo.radar.tile.debug.DebugTileProvider;
import yo.radar.tile.repository.BitmapTileGenerator;
import yo.radar.tile.repository.TileCache;
import yo.radar.tile.repository.TileData;
import yo.radar.tile.repository.TileDownloaderImpl;
import yo.radar.tile.repository.TileRepository;
import yo.radar.cache.AbstractRequest;
import yo.radar.cache.RequestFactory;
import yo.radar.cache.RequestManager;
import yo.radar.tile.MapUrls;
import yo.radar.tile.TileIndex;
import yo.radar.tile.TileMath;
import yo.radar.tile.TileRange;
import yo.radar.tile.view.TouchListener;
import yo.radar.util.AppConstants;
import yo.radar.util.CheckerboardDrawable;
import yo.radar.util.DebugLog;

/**
 * Registers itself as the camera listener only once overlays exist, in initOverlays or
 * hasImageData, so onCameraChange always has a moment list to search.
 */
public class TileOverlayController implements GoogleMap.OnCameraChangeListener {
    /**
     * Cycle length that getCycleMillis uses for UNITED_STATES and OTHER.
     */
    public final static long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    static final String TAG = AppConstants.TAG + "::TileOverlayController";
    /**
     * overlays - maps moment key to tile overlay and loading flag
     */
    Map<String, TileOverlayWrapper> overlays;
    /**
     * Shared by every overlay provider; readiness checks, requests, invalidation and capability
     * loading all go through it.
     */
    final TileRepository tileLoader;
    Handler handler;
    /**
     * Integer zoom used to compute visible tiles; onCameraChange, zoomIn and zoomOut update it.
     */
    int zoom;
    private final WebMercatorTileView tileView;
    private final TileDownloaderImpl tileDownloader;
    private final MomentSwitchTask switchTask;
    private final TileCache tileCache;
    private final MapUrls.Region region;
    private final int radarVariant;
    public Signal readySignal = new Signal(); // tile data is available
    public Signal loadingSignal = new Signal();
    public Signal loadingFinishedSignal = new Signal();
    public Signal errorSignal = new Signal();
    public Signal playSignal = new Signal();
    public Signal stopSignal = new Signal();
    private TileOverlay tileOverlay;
    private DebugTileProvider debugTileProvider;
    private TimeMomentListener listener;
    /**
     * Kept sorted by time by addOverlay; the indexes passed to the listener are positions in this
     * list.
     */
    List<TilePeriod> moments;
    private WeakReference<Activity> activityRef;
    /**
     * findNextLoadedMoment throws if this moment has no wrapper in overlays, so it must stay one
     * of the built moments while playing.
     */
    private TilePeriod currentMoment;
    private GoogleMap map;
    /**
     * Time anchor for initOverlays, and the moment removeOverlayData restores.
     */
    private TilePeriod initialMoment;
    private boolean running;
    /**
     * Filled lazily by getRefreshIconBytes, which the constructor calls, and handed to every
     * provider built in addOverlay.
     */
    private byte[] iconBytes;
    /**
     * Latest TileData per cache key string, recorded in onTileStateChanged and scanned by
     * reloadTile.
     */
    private Map<String, TileData> tileStates = new HashMap<>();
    /**
     * Together with pending downloads it makes isLoading true, which defers overlay resets and
     * finish signals in onTileStateChanged.
     */
    private boolean requesting;
    boolean destroyed;
    /**
     * Makes loadTile dispatch loadingSignal once per loading run; it is cleared whenever
     * loadingFinishedSignal fires.
     */
    private boolean loading;

    /**
     * Order matters: setActivity must run before the icon bytes are built, because createIconBytes
     * reads the activity reference and yields an empty array without it.
     */
    public TileOverlayController(Activity activity, GoogleMap map, TimeMomentListener listener, MapUrls.Region region, int radarVariant) {
        AppConstants.init(activity.getApplicationContext());
        this.setListener(listener);
        this.setActivity(activity);
        this.setMap(map);
        this.region = region;
        this.radarVariant = radarVariant;
        // Resets the process-wide request counter that getLoadingCount reports.
        AbstractRequest.counter.set(0);
        this.moments = new ArrayList<>();
        this.overlays = new ConcurrentHashMap<>();
        this.zoom = TileMath.toInt(this.map.getCameraPosition().zoom);

        this.tileLoader = new TileRepository();
        // Failed tiles render as the checkerboard with the refresh icon; blank tiles render as the
        // plain checkerboard.
        this.tileLoader.setErrorData(this.getRefreshIconBytes());
        this.tileLoader.setBlankData(this.getPlainIconBytes());
        // The cache is a shared instance, so tiles kept by an earlier controller's destroy can be
        // reused here.
        this.tileCache = TileCache.getInstance();
        this.tileCache.cancelClear();
        this.tileLoader.setStore(this.tileCache);
        TileDownloaderImpl downloader = new TileDownloaderImpl();
        RequestManager requestManager;
        requestManager = new RequestManager();
        // The request manager starts paused.
        requestManager.setPaused(true);
        downloader.setService(requestManager);
        RequestFactory requestFactory;
        requestFactory = new RequestFactory();
        // A Handler created without a Looper argument binds to the constructing thread's looper,
        // so the constructor must run on a looper thread.
        requestFactory.setHandler(new Handler());
        requestFactory.setManager(requestManager);
        downloader.setLayer(this.getLayer());
        downloader.setJobFactory(requestFactory);
        this.tileDownloader = downloader;
        this.tileLoader.setDownloader(this.tileDownloader);
        this.tileLoader.setGenerator(new BitmapTileGenerator());
        this.tileLoader.setListener(new TileRequestListener(this));
        this.handler = new Handler();
        this.map.getUiSettings().setRotateGesturesEnabled(false);
        this.tileView = new WebMercatorTileView(this.map, new MapCameraListener(this));
        this.tileView.setGestureListener(new TouchGestureListener(this));
        // Cached tiles are kept for the span of tileKeepTime.
        this.tileCache.setKeepTime(WebMercatorUrls.tileKeepTime);
        // The single seeded moment is both current and initial until showOverlays rebuilds the
        // list.
        this.tileCache.setInitTime(System.currentTimeMillis());
        TilePeriod timeTilePeriod = new TilePeriod(tileCache.getInitTime());
        timeTilePeriod.layer = getLayer();
        this.moments.add(timeTilePeriod);
        this.setCurrentMoment(timeTilePeriod);
        this.initialMoment = timeTilePeriod;
        this.switchTask = new MomentSwitchTask();
        DebugLog.verbose(TAG, "init: %s", this.getLayer());
        MapUrls.setRegion(region);
    }

    /**
     * Builds getMomentCount moments spaced evenly over one cycle ending at the initial time. With
     * 7 moments and a one-hour cycle, step = 3,600,000 / 6 = 600,000 ms, giving moments 10 minutes
     * apart. With a 7-hour cycle the step is 25,200,000 / 6 = 4,200,000 ms (70 minutes). The count
     * must stay above 1 or the step divides by zero.
     */
    private void initOverlays() {
        int count = this.getMomentCount();
        long cycleMillis = this.getCycleMillis();
        long countMinusOne = count - 1;
        long step = cycleMillis / countMinusOne;
        // moments are spread evenly over one cycle before the initial moment
        long startTime = this.initialMoment.getTime() - this.getCycleMillis();
        // The initial moment the constructor listed comes back as the last step of the cycle.
        this.moments.clear();
        for (long i = 0L; i < count; i++) {
            TilePeriod moment = new TilePeriod(step * i + startTime);
            moment.layer = this.getLayer();
            if (i == countMinusOne) {
                moment.last = true;
            }

            // Each moment's overlay starts hidden; only the current one is shown below.
            this.addOverlay(moment, false);
        }

        // The current moment is found by its string key; if no overlay matches, showOverlay only
        // logs.
        this.showOverlay(this.currentMoment);
        this.map.setOnCameraChangeListener(this);
        // The debug overlay is added after the moment overlays.
        this.ensureDebugOverlay();
        this.readySignal.dispatch(null);
    }

    /**
     * Hides the current overlay and forgets the wrappers and moments, returning the current moment
     * to the initial one.
     */
    private void removeOverlayData() {
        DebugLog.verbose(TAG, "removeOverlayData");
        this.hideOverlay(this.currentMoment);
        this.setCurrentMoment(this.initialMoment);
        this.overlays.clear();
        this.moments.clear();
    }

    /**
     * Removes each wrapper's map overlay and drops its entry through the iterator, then empties
     * the moment list.
     */
    private void removeOverlays() {
        DebugLog.verbose(TAG, "removeOverlays");
        Iterator<Map.Entry<String, TileOverlayWrapper>> iterator = this.overlays.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, TileOverlayWrapper> entry = iterator.next();
            entry.getValue().removeOverlay();
            iterator.remove();
        }
        this.moments.clear();
    }

    /**
     * Playback frame delay of 350 ms; MomentSwitchTask posts this again after every switch, so
     * playback continues until stop removes the callback.
     */
    private void scheduleMomentSwitch() {
        this.handler.postDelayed(this.switchTask, 350L);
    }

    /**
     * Adds at most one hidden debug overlay, and only when debug logging is enabled;
     * toggleOverlayVisibility flips its visibility.
     */
    private void ensureDebugOverlay() {
        if(!AppLog.debugEnabled) {
            return;
        }

        if(this.debugTileProvider != null) {
            return;
        }

        this.debugTileProvider = new DebugTileProvider();
        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(this.debugTileProvider);
        options.visible(false);
        this.tileOverlay = this.map.addTileOverlay(options);
    }

    /**
     * UNITED_STATES and OTHER cycle over one hour; every other region gets one hour per moment, 7
     * hours with the fixed count.
     */
    private long getCycleMillis() {
        long millis = 0L;
        switch (region) {
            case UNITED_STATES:
            case OTHER:
                millis = HOUR_MILLIS;
                break;
            default:
                millis = TimeUnit.HOURS.toMillis(getMomentCount());
                break;
        }

        return millis;
    }

    /**
     * Built once and memoized in iconBytes, so every provider and the repository share the same
     * array.
     */
    private byte[] getRefreshIconBytes() {
        byte[] bytes;
        if(this.iconBytes != null) {
            bytes = this.iconBytes;
        } else {

            this.iconBytes = this.createIconBytes(true);
            bytes = this.iconBytes;
        }

        return bytes;
    }

    /**
     * Not memoized; each call renders and encodes a new checkerboard.
     */
    private byte[] getPlainIconBytes() {
        return this.createIconBytes(false);
    }

    /**
     * Returns the current moment while its wrapper's cache-empty flag is unset. Otherwise it
     * searches from the current index (inclusive) to the end with ForwardLoadedFilter, then wraps
     * to the earlier moments. Example with 7 moments and current index 6: the first search is
     * skipped because 6 < 6 is false, and indexes 0 to 5 are searched. It returns null when
     * nothing matches.
     */
    private TilePeriod findNextLoadedMoment() {
        TileOverlayWrapper wrapper = this.overlays.get(getMomentKey(this.currentMoment));
        if(wrapper == null) {
            throw new RuntimeException(StringUtils.buildMessage(new String[]{"Current overlay can\'t be null", "", "overlayCount=", Integer.toString(this.overlays.size()), "currentMoment=", String.valueOf(this.currentMoment), "momentCount=", Integer.toString(this.moments.size())}));
        }

        TilePeriod next = null;
        if(!wrapper.isCacheEmpty()) {
            next = this.currentMoment;
        } else {
            int index = this.moments.indexOf(this.currentMoment);
            if(index < this.moments.size() - 1) {
                next = ListUtils.find(this.moments.subList(index, this.moments.size()), new ForwardLoadedFilter(this));
            }
            if((next == null) && (index > 0)) {
                next = ListUtils.find(this.moments.subList(0, index), new ForwardLoadedFilter(this));
            }
        }
        return next;
    }

    /**
     * Scans circularly from the moment after the current one for a wrapper whose flag is set.
     * Example: with size 7 and current 6, it starts at 0. If the scan comes back to the current
     * index, the current index is returned and the frame does not change.
     */
    private int findNextIndex() {
        int indexOf = moments.indexOf(currentMoment);
        int nextIndex = indexOf + 1;
        if(nextIndex > moments.size() - 1) nextIndex = 0;
        boolean ok = isMomentLoaded(moments.get(nextIndex));
        while(!ok) {
            if(nextIndex == indexOf) return indexOf;

            if (nextIndex >= moments.size() - 1) {
                nextIndex = 0;
            } else nextIndex++;

            ok = isMomentLoaded(moments.get(nextIndex));
        }

        return nextIndex;
    }

    /**
     * A region whose four corners are all at 0,0 is reported as null, and TileMath.getTileRange
     * receives that null.
     */
    @Nullable
    private VisibleRegion getVisibleRegion() {
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();

        LatLng origin = new LatLng(0.0d, 0.0d);
        return visibleRegion.farLeft.equals(origin) &&
                visibleRegion.nearLeft.equals(origin) &&
                visibleRegion.nearRight.equals(origin) &&
                visibleRegion.farRight.equals(origin) ? null : visibleRegion;
    }

    /**
     * Walks x upward from max.x to min.x inclusive, and y from min.y to max.y. Example: max.x=3,
     * min.x=5 and y from 10 to 11 give six tiles, (3,10) through (5,11). If max.x exceeds min.x,
     * the list is empty.
     */
    private List<TileIndex> getVisibleTiles() {
        TileRange range = TileMath.getTileRange(getVisibleRegion(), zoom);
        TileIndex min = range.getMin();
        TileIndex max = range.getMax();
        DebugLog.verbose(TAG, "getVisibleTiles: visible region tile northEastTileNumber x=%d,y=%d southWestTileNumber x=%d,y=%d", min.x, min.y, max.x, max.y);
        List<TileIndex> tiles = new ArrayList<>();
        int x = max.x;
        while(true) {
            if(x > min.x) {
                break;
            }

            for(int y = min.y; y <= max.y; ++y) {
                tiles.add(new TileIndex(x, y, zoom));
            }

            ++x;
        }
        return tiles;
    }

    /**
     * True while the downloader has pending requests or requestTimeMomentTiles is still issuing
     * them.
     */
    private boolean isLoading() {
        return this.tileDownloader.hasPending() || this.requesting;
    }

    /**
     * Ignored while already running. Listeners hear about the start first, then tiles are
     * requested for the next loaded moment, and finally the switch task is scheduled and the
     * current moment reported.
     */
    public void play() {
        DebugLog.debug(TAG, "play");
        if (running) {
            return;
        }
        logAction("play");
        running = true;

        playSignal.dispatch(null);
        if (listener != null) {
            listener.onPlayStarted();
        }

        TilePeriod next = findNextLoadedMoment();
        if (next != null) requestTimeMomentTiles(next);

        scheduleNext(currentMoment);
    }

    /**
     * Clears the cache-empty flag on every wrapper, the current one included. Afterwards
     * findNextLoadedMoment returns the current moment and findNextIndex finds no flagged moment,
     * so playback holds, until showOverlay or addOverlay set flags again.
     */
    private void hideNonCurrentOverlays() {
        ListUtils.forEach(overlays.keySet(), new ListUtils.ItemAction<String>() {
            @Override
            public void run()
            {
                overlays.get(getItem()).setCacheEmpty(false);
            }
        });
    }

    /**
     * stopSignal fires only on a running-to-stopped change; the pending switch is removed and the
     * requesting flag is dropped, so isLoading then depends on the downloader alone.
     */
    public void stop() {
        DebugLog.debug(TAG, "stop");
        if(this.running) {
            this.stopSignal.dispatch(null);
        }

        this.running = false;
        this.handler.removeCallbacks(this.switchTask);
        this.requesting = false;
    }

    /**
     * Acts only on the debug overlay and does nothing when none was added.
     */
    public void toggleOverlayVisibility() {
        TileOverlay overlay = this.tileOverlay;
        if(overlay != null) {
            boolean visible= overlay.isVisible();
            this.tileOverlay.setVisible(!visible);
        }
    }

    /**
     * Clamps to the map's maximum zoom, rounded. Example: at zoom 20 with a maximum of 21.0 it
     * becomes 21, and at 21 it stays. Because zoom is updated before the camera moves, a later
     * onCameraChange computing the same integer zoom will not treat the move as a zoom change.
     */
    public void zoomIn() {
        zoom = Math.min(zoom+1, Math.round(map.getMaxZoomLevel()));
        DebugLog.verbose(TAG, "zoomIn: zoom to %d", zoom);
        CameraPosition currentCamera = map.getCameraPosition();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentCamera.target, zoom));
    }

    /**
     * Same as zoomIn, clamped to the rounded minimum zoom.
     */
    public void zoomOut() {
        zoom = Math.max(zoom - 1, Math.round(this.map.getMinZoomLevel()));
        DebugLog.verbose(TAG, "zoomOut: zoom to %d", zoom);
        CameraPosition currentCamera = this.map.getCameraPosition();
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentCamera.target, zoom));
    }

    /**
     * An integer zoom change stops playback and reports the current moment again, throwing if that
     * moment is not in the list. Other camera moves during playback clear every wrapper's flag.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        int newZoom = TileMath.toInt(cameraPosition.zoom);
        boolean zoomChanged = newZoom != this.zoom;
        DebugLog.verbose(TAG, "onCameraChange: currentZoom=%d, newZoom=%d (original=%f), zoomChanged=%b",
                this.zoom, newZoom, cameraPosition.zoom, zoomChanged);
        if(zoomChanged) {
            AppLog.analyticsEvent(String.format("zoomChanged: %d", newZoom));
            this.zoom = newZoom;
            this.stop();
            if(this.listener != null) {
                int indexOf = this.moments.indexOf(this.currentMoment);
                if(indexOf == -1) {
                    throw new RuntimeException(StringUtils.buildMessage(new String[]{"Current moment index -1", "", "currentMoment=", String.valueOf(this.currentMoment), "momentCount=", Integer.toString(this.moments.size())}));
                }

                this.listener.onMomentChanged(this.currentMoment, this.moments.size(), indexOf);
            }
        }
        else if(this.running) {
            this.hideNonCurrentOverlays();
        }
    }

    /**
     * Reports the wrapper's cache-empty flag, which addOverlay and showOverlay set when every
     * visible tile is ready.
     */
    private boolean isMomentLoaded(TilePeriod moment) {
        return ((overlays.get(getMomentKey(moment))).isCacheEmpty());
    }

    /**
     * Returns false at the first visible tile the repository reports as not ready; an empty
     * visible-tile list counts as ready.
     */
    private boolean isMomentReady(TilePeriod moment) {
        List<TileIndex> visibleTiles = getVisibleTiles();
        boolean loaded = false;

        for (int i = 0; i < visibleTiles.size(); i++) {
            TileKey key = new TileKey(visibleTiles.get(i), moment, getLayer());
            if (!tileLoader.isReady(key)) {
                return loaded;
            }
        }

        loaded = true;
        return loaded;
    }

    /**
     * Must run on the main thread. Every visible tile is registered as pending in the moment's
     * wrapper before any request is sent, so state callbacks find the tile to remove. A single
     * callback object serves all the requests.
     */
    final void requestTimeMomentTiles(TilePeriod moment) {
        GeneralUtils.assertMainThread();
        DebugLog.verbose(TAG, "requestTimeMomentTiles: %s", moment);

        List<TileIndex> tiles = getVisibleTiles();

        DebugLog.verbose(TAG, "requestTimeMomentTiles: visibleTiles=%d", tiles.size());

        requesting = true;
        DebugLog.verbose(TAG, "requestTimeMomentTiles: requesting tile load %s", moment);
        TileOverlayWrapper wrapper = (this.overlays.get(getMomentKey(moment)));
        GeneralUtils.assertNotNull(wrapper, "wrapper null for " + moment);
        if(wrapper == null) {
            AppLog.error("overlay wrapper null for " + moment);
            return;
        }

        ListUtils.forEach(tiles, new ListUtils.ItemAction<TileIndex>() {
            @Override
            public void run()
            {
                    wrapper.addTile(new TileKey(this.getItem(), moment, getLayer()));
            }
        });

        TileRequestCallback callback = new TileRequestCallback(this);

        for (int i = 0; i < tiles.size(); ++i) {
            TileIndex tileIndex = tiles.get(i);
            TileKey key = new TileKey(tileIndex, moment, this.getLayer());
            // requesting is cleared just before the last request; a synchronous answer to that
            // request then sees isLoading depend only on the downloader.
            if (i == tiles.size() - 1) {
                this.requesting = false;
            }

            this.tileLoader.requestTile(key, callback);
        }
    }

    /**
     * Keeps the tile view's moment in step with the controller's.
     */
    private void setCurrentMoment(TilePeriod moment) {
        GeneralUtils.assertNotNull(moment, "Current moment can\'t be null");
        currentMoment = moment;
        tileView.setMoment(moment);
    }

    /**
     * Sets the ready flag only when it is not yet set and all visible tiles are ready; the overlay
     * is shown either way.
     */
    private void showOverlay(TilePeriod tilePeriod) {
        DebugLog.verbose(TAG, "showOverlay: moment=%s", tilePeriod);
        TileOverlayWrapper overlay = overlays.get(getMomentKey(tilePeriod));
        if (overlay == null) {
            DebugLog.verbose(TAG, "showOverlay: overlay NOT found!!!");
            return;
        }
        if (!overlay.isCacheEmpty() && isMomentReady(tilePeriod)) {
            overlay.setCacheEmpty(true);
        }
        overlay.show();
    }

    public boolean isPlaying() {
        return running;
    }

    /**
     * Must run on the main thread. For layers that need capabilities, the first call loads them
     * asynchronously between loadingSignal and loadingFinishedSignal, and builds moments from the
     * result. Later calls reuse the last rendered capabilities. Other layers build their moments
     * in initOverlays.
     */
    @UiThread
    public void showOverlays() {
        DebugLog.verbose(TAG, "showOverlays");
        GeneralUtils.assertMainThread();

        if (getLayer().needsCapabilities()) {
            if (tileLoader.getLastRendered() == null) {
                loadingSignal.dispatch(null);
                tileLoader.loadCapabilities(new TileRepository.TileListener() {
                    @Override
                    public void onTileReady(RenderedTile tile) {
                        loadingFinishedSignal.dispatch(null);
                        moments.clear();
                        // A null result, a missing layer or invalid times signal an error;
                        // otherwise hasImageData builds the overlays and readySignal follows only
                        // if that succeeds.
                        if (!hasLayerImageData(tile)) {
                            errorSignal.dispatch(null);
                        } else {
                            boolean ok = hasImageData(tile);
                            DebugLog.verbose(TAG,"onCapabilitiesLoaded: ok=%b", ok);
                            if (ok) {
                                readySignal.dispatch(null);
                            }
                        }
                    }
                });
                return;
            }

            RenderedTile rendered = tileLoader.getLastRendered();
            moments.clear();
            if (!hasLayerImageData(rendered)) {
                errorSignal.dispatch(null);
                return;
            }

            if (hasImageData(rendered)) {
                readySignal.dispatch(null);
            }
            return;
        }

        initOverlays();
    }

    /**
     * Hides without removing; a missing wrapper is only logged.
     */
    private void hideOverlay(TilePeriod timeTilePeriod) {
        DebugLog.verbose(TAG, "hideOverlay: moment=%s", timeTilePeriod);
        final TileOverlayWrapper overlay = overlays.get(getMomentKey(timeTilePeriod));
        if (overlay == null) {
            DebugLog.verbose(TAG, "hideOverlay: overlay NOT found!!!");
            return;
        }
        overlay.setVisible(false);
    }

    /**
     * Asks the moment's wrapper to reset; a missing wrapper is only logged.
     */
    private void resetTileOverlay(TilePeriod moment) {
        DebugLog.verbose(TAG, "resetTileOverlay: moment=%s", moment);
        final TileOverlayWrapper overlay = overlays.get(getMomentKey(moment));
        if(overlay == null) {
            DebugLog.verbose(TAG, "resetTileOverlay: overlay NOT found!");
        } else {
            overlay.reset();
        }
    }

    public TouchListener getTileView() {
        return this.tileView;
    }

    /**
     * Moments are keyed by their string form, so two moments with equal strings share one entry,
     * and the later put replaces the earlier wrapper.
     */
    final static String getMomentKey(TilePeriod moment) {
        return moment.toString();
    }

    /**
     * Switching to the moment that is already current does nothing; playback state is left as it
     * is.
     */
    public void showOverlayForMoment(TilePeriod moment) {
        DebugLog.verbose(TAG, "showOverlayForTimeMoment: moment=%s, currentMoment=%s", moment, currentMoment);
        if (moment.equals(currentMoment)) {
            return;
        }
        this.hideOverlay(this.currentMoment);
        this.setCurrentMoment(moment);
        this.showOverlay(moment);
    }

    /**
     * Reads the process-wide request counter that the constructor resets to zero.
     */
    public int getLoadingCount() {
        return AbstractRequest.counter.get();
    }

    public int getCacheSize() {
        return this.tileCache.size();
    }

    /**
     * radarVariant matters only for UNITED_STATES, where 0 selects the first source and any other
     * value the second. OTHER and any unlisted region fall to the default forecast source.
     */
    public RadarSource getLayer() {
        switch (region) {
            case UNITED_STATES:
                if (radarVariant == 0) return RadarSource.NWS_RADAR;

                return RadarSource.FORECA_NA_RADAR;
            case AUSTRALIA:
                return RadarSource.FORECA_AUSTRALIA_RADAR;
            case JAPAN:
                return RadarSource.FORECA_JAPAN_RADAR;
            case EU:
                return RadarSource.FORECA_EU_RADAR;
            default:
                return RadarSource.FORECA_PRECIP_FORECAST_15MIN;
        }
    }

    /**
     * Must run on the main thread. The first tile of a loading run dispatches loadingSignal; the
     * tile is then registered as pending in its moment's wrapper, and a key without a wrapper is
     * ignored.
     */
    void loadTile(TileKey key) {
        GeneralUtils.assertMainThread();
        if(!this.loading) {
            this.loadingSignal.dispatch(null);
            this.loading = true;
        }

        TileOverlayWrapper wrapper = this.overlays.get(getMomentKey((key.getPeriod())));
        if(wrapper == null) {
            return;
        } else {
            wrapper.addTile(key);
            return;
        }
    }

    public void resetCurrentOverlay() {
        resetTileOverlay(currentMoment);
    }

    /**
     * Draws a TILE_SIZE square checkerboard and, when asked, the tinted refresh icon inset by
     * ICON_PADDING on each side, then encodes it as PNG. PNG is lossless, so the quality value has
     * no effect. The result is an empty array once the activity is gone.
     */
    private byte[] createIconBytes(boolean showRefresh) {
        Activity activity = this.activityRef.get();
        byte[] bytes;
        if(activity == null) {
            bytes = new byte[0];
        } else {
            CheckerboardDrawable checkerboard = new CheckerboardDrawable(32);
            int size = AppConstants.TILE_SIZE;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            checkerboard.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            checkerboard.draw(canvas);
            if(showRefresh) {
                VectorDrawableCompat icon = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_autorenew_v, activity.getTheme());
                DrawableCompat.setTint(icon, 1895825407);
                if(icon != null) {
                    int padding = AppConstants.ICON_PADDING;
                    icon.setBounds(padding, padding, canvas.getWidth() - AppConstants.ICON_PADDING, canvas.getHeight() - AppConstants.ICON_PADDING);
                    icon.draw(canvas);
                }
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, stream);
            bytes = stream.toByteArray();
        }

        return bytes;
    }

    /**
     * Schedules the next switch and immediately reports this moment with its index in the sorted
     * list.
     */
    private void scheduleNext(TilePeriod moment) {

        scheduleMomentSwitch();
        int index = moments.indexOf(moment);

        listener.onMomentChanged(moment, moments.size(), index);
    }

    /**
     * Signal listeners for play and stop are cleared first, so the stop call below notifies
     * nobody. The loader closes and downloads are cancelled before any overlay is dropped. Setting
     * destroyed last makes late onTileStateChanged calls return early.
     */
    public void destroy() {
        playSignal.clear();
        stopSignal.clear();
        stop();
        tileLoader.close();
        tileDownloader.cancelAll();
        removeOverlayData();
        removeOverlays();

        // Only tiles whose state is 2 stay in the shared cache.
        tileCache.removeMatching(new TileCache.TileFilter() {
            @Override
            public boolean matches(TileData tile) {
                return tile.state != 2;
            }
        });

        tileCache.clearWhenExpired();
        map.setOnCameraChangeListener(null);
        map.clear();
        errorSignal.clear();
        readySignal.clear();
        loadingSignal.clear();
        loadingFinishedSignal.clear();
        tileStates.clear();
        if (debugTileProvider != null) {
            debugTileProvider.clearCache();
        }

        destroyed = true;
    }

    public List<TilePeriod> getMoments() {
        return moments;
    }

    public void setListener(TimeMomentListener timeMomentlistener) {
        listener = timeMomentlistener;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Builds a provider for the moment on the shared repository and adds its overlay, hidden when
     * callers pass false. The moment list is resorted by ascending time after each insert, and the
     * ready flag starts from isMomentReady at the current zoom.
     */
    private void addOverlay(TilePeriod moment, boolean isVisibleOnly) {
        DebugLog.verbose(TAG, "addOverlay: time=%s, visible=%b, myZoom=%d", moment.getTimeString(), isVisibleOnly, zoom);
        TileOverlayOptions options = new TileOverlayOptions();
        TileOverlayProvider provider = new TileOverlayProvider(tileLoader, moment, moment.layer);
        provider.setIconBytes(iconBytes);
        if (AppLog.debugEnabled) provider.setHandler(handler);
        moments.add(moment);
        Collections.sort(moments, new Comparator<TilePeriod>() {
            @Override
            public int compare(TilePeriod moment1, TilePeriod moment2) {
                // Compares by the sign of the difference rather than returning it, because casting
                // a long difference to int could flip its sign.
                long diff = moment1.getTime() - moment2.getTime();
                if (diff < 0L) return -1;
                if (diff > 0L) return 1;
                return 0;
            }
        });

        options.tileProvider(provider);
        // Translucent layers are drawn at 0.4 transparency; all others are opaque.
        options.transparency(this.getLayer().isTranslucent() ? 0.4f : 0f);
        options.visible(isVisibleOnly);
        TileOverlay overlay = map.addTileOverlay(options);
        TileOverlayWrapper wrapper = new TileOverlayWrapper(overlay);

        wrapper.setCacheEmpty(isMomentReady(moment));
        overlays.put(getMomentKey(moment), wrapper);
    }

    /**
     * Invalidates every recorded tile whose last state is 3 or 1, whatever its moment, but resets
     * only the overlay for the given period. The loading signal is posted only when a listener is
     * set.
     */
    private void reloadTile(WebMercatorTileParams params) {
        DebugLog.verbose(TAG, "reloadTile: tileParams=%s", params);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingSignal.dispatch(null);
                }
            });
        }

        Set<String> keySet = tileStates.keySet();
        for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext(); ) {
            TileData tile = tileStates.get(iterator.next());
            if (tile.state == 3 || tile.state == 1) {
                tileLoader.invalidate(tile.key);
            }
        }

        resetTileOverlay(params.getPeriod());
    }

    /**
     * Logs an analytics event named after the layer, carrying the action string.
     */
    private void logAction(String action) {
        RadarSource layer = getLayer();
        String layerName = layer.getEventName();
        Bundle params = new Bundle();
        params.putString("action", action);
        App.getInstance().analytics.logEvent(layerName, params);
    }

    /**
     * Main thread only, and ignored after destroy. The loading check is taken before this tile is
     * recorded. While requests remain, the tile is only removed from its wrapper's pending set, so
     * the reset and finish handling below happen when a batch drains. Then a shown overlay is
     * reset so it redraws. During playback, a next loaded moment is handed to
     * TileDataUpdateRunnable; otherwise loading is marked finished.
     */
    void onTileStateChanged(TileData state) {
        GeneralUtils.assertMainThread();

        if(destroyed) {
            return;
        }

        boolean requesting = this.isLoading();
        DebugLog.verbose(TAG, "onTileDataLoaded: hasRequests=%b, state=%d, params=%s", requesting, state.state, state.key);
        this.tileStates.put(TileCache.keyToString(state.key), state);

        TileOverlayWrapper wrapper = this.overlays.get(getMomentKey((state.key.getPeriod())));
        if(wrapper == null) {
            return;
        }

        wrapper.removeTile(state.key);

        if(requesting) {
            return;
        }

        if(wrapper.isShown()) {
            resetTileOverlay(state.key.getPeriod());
        }

        if(this.running) {
            TilePeriod moment= findNextLoadedMoment();
            if(moment== null) {
                DebugLog.verbose(TAG, "onTileDataUpdated: loading finished");
                this.loadingFinishedSignal.dispatch(null);
                this.loading = false;
            } else {
                handler.post(new TileDataUpdateRunnable(this, moment));
            }
        } else {
            DebugLog.verbose(TAG, "onTileDataUpdated: loading finished");
            this.loadingFinishedSignal.dispatch(null);
            this.loading = false;
        }
    }

    /**
     * Fixed at 7; initOverlays divides by this minus one and getCycleMillis multiplies by it.
     */
    private int getMomentCount() {
        return 7;
    }

    /**
     * Fails, and dispatches errorSignal, for a null result or a missing layer entry; otherwise the
     * result is the validity of the layer's times.
     */
    private boolean hasLayerImageData(RenderedTile tile) {
        boolean ok = true;
        if(tile == null) {
            DebugLog.error(TAG, "onCapabilitiesLoaded: caps null");
            ok = false;
            this.errorSignal.dispatch(null);
        } else {
            RadarSource layer = this.getLayer();
            LayerImage imageData = tile.get(layer.getLayerId());
            if(imageData == null) {
                ok = false;
                DebugLog.error(TAG, "onCapabilitiesLoaded: no image data for layer %d", layer.getLayerId());
                this.errorSignal.dispatch(null);
            } else {
                ok = imageData.times.validate();
            }
        }

        return ok;
    }

    /**
     * Adds one hidden overlay per image time, marking the first as selected and the last as last.
     * Example: times [t0, t1, t2] give three overlays, with t0 selected and t2 last. The camera
     * listener is registered only after a valid build.
     */
    private boolean hasImageData(RenderedTile tile) {
        boolean ok = true;
        if (tile == null) {
            DebugLog.error(TAG, "onCapabilitiesLoaded: caps null");
            ok = false;
            errorSignal.dispatch(null);
        } else {
            LayerImage imageData = tile.get(getLayer().getLayerId());
            if (imageData == null) {
                ok = false;
                DebugLog.error(TAG, "onCapabilitiesLoaded: no image data");
                errorSignal.dispatch(null);
            } else {
                // The moments are the layer's image times; the earliest is shown first.
                ok = imageData.times.validate();
                List<Long> times = imageData.times.list();
                for (int i = 0; ok && i < times.size(); i++) {
                    TilePeriod moment = new TilePeriod(times.get(i));
                    moment.layer = getLayer();
                    moment.selected = i == 0;
                    moment.last = i == times.size() - 1;
                    addOverlay(moment, false);
                }
                if (ok) {
                    setCurrentMoment(moments.get(0));
                    showOverlay(currentMoment);
                    map.setOnCameraChangeListener(this);
                }
            }
        }

        return ok;
    }


    /**
     * Each run hides the current overlay, advances to findNextIndex, shows that overlay, reports
     * it and reposts itself every 350 ms. Once running is false, a run does nothing and the chain
     * ends.
     */
    private class MomentSwitchTask implements Runnable {
        @Override
        public void run()
        {
            if (!running) {
                DebugLog.verbose(TAG, "scheduleTimeMomentSwitch: run: playback stopped");
                return;
            }

            int indexOf = moments.indexOf(currentMoment);
            int nextIndex = findNextIndex();

            DebugLog.verbose(TAG, "scheduleTimeMomentSwitch: switching: currentIndex=%d, indexToShow=%d", indexOf, nextIndex);

            hideOverlay(currentMoment);
            setCurrentMoment(moments.get(nextIndex));
            showOverlay(currentMoment);
            if (listener != null) listener.onMomentChanged(currentMoment, moments.size(), nextIndex);

            scheduleMomentSwitch();
        }
    }
}
