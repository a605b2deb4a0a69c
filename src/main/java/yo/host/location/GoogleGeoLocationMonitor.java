/*
 * Abstract location monitor that turns platform fixes into location info for pending requests,
 * leaving the update source to subclasses through requestUpdates, startUpdates and stopUpdates.
 * updateWatching starts tracking while watch calls or LocationRequestTask entries exist and stops
 * it when both are gone. A fix reaching onLocationUpdate that lies more than 500 m from the stored
 * or in-flight coordinates goes to downloadLocationInfo, which uses the foreground downloader or,
 * in background with ads disabled, the background one; nearer fixes give pending requests the
 * cached info. onLocationInfoKnown stores a result, updates the geo-location info and visited ids,
 * and completes the requests.
 */
package yo.host.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.ResolvableApiException;

import java.util.ArrayList;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;
import yo.host.AdsManager;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.geo.IGeoLocationMonitor;

public abstract class GoogleGeoLocationMonitor implements IGeoLocationMonitor {
    /**
     * Package-wide debug switches: debug enables logging, and useFixedLocation makes needsDownload
     * and the foreground downloader's createTask use the fixed coordinates instead of real ones.
     */
    public static boolean debug = false;
    public static boolean useFixedLocation = false;
    public static double fixedLatitude;
    public static double fixedLongitude;
    public static boolean verbose = false;
    /**
     * Latest platform fix, read by GeoStateListener and downloadLocationInfo; downloadLocationInfo
     * throws when it is null.
     */
    protected Location androidLocation;
    protected LocationInfoCallback callback;
    protected Context context;
    public Signal eventDispatcher = new Signal();
    private boolean tracking = false;
    protected boolean disposed;
    private ForegroundLocationInfoDownloader foregroundDownloader;
    /**
     * Result of the last successful download; cleared when a download starts, so useCache requests
     * only reuse finished info.
     */
    protected LocationInfo locationInfo = null;
    protected LocationManager locationManager;
    /**
     * Downloader currently in use, either foregroundDownloader or backgroundDownloader; null until
     * the first download.
     */
    private LocationMonitor locationDownloader;
    /**
     * Pending LocationRequestTask instances; a non-empty list keeps tracking on.
     */
    protected ArrayList<LocationRequestTask> requests = new ArrayList<>();
    protected ResolvableApiException resolvableException;
    private EventListener stateListener = new GeoStateListener(this);
    private boolean watching = false;
    /**
     * requestWatching calls minus releaseWatching calls, kept at zero or above.
     */
    protected int watchCount = 0;
    /**
     * Created only on API 21 and later; when null, background downloads fall back to the
     * foreground downloader.
     */
    private BackgroundLocationInfoDownloader backgroundDownloader;
    private LocationInfoDownloadTask downloadTask = null;
    private int pendingCount = 0;
    private boolean ownsRequest = false;
    /**
     * Recently used location ids, oldest first, capped at 50 and seeded with the current
     * geo-location id.
     */
    private ArrayList<String> visitedLocationIds = new ArrayList<>();

    public interface LocationInfoCallback {
    }

    protected abstract void requestUpdates();

    protected abstract void startUpdates();

    protected abstract void stopUpdates();

    public GoogleGeoLocationMonitor(LocationManager locationManager, Context context) {
        this.locationManager = locationManager;
        this.context = context;
        String homeLocationId = this.locationManager.getGeoLocationInfo().getLocationId();
        if (homeLocationId != null) {
            this.visitedLocationIds.add(homeLocationId);
        }
        this.foregroundDownloader = new ForegroundLocationInfoDownloader(this.context);
        if (ActivityUtil.isApi21) {
            this.backgroundDownloader = new BackgroundLocationInfoDownloader();
        }
    }

    /**
     * Registers the app-state listener and starts updates; a second call only logs a warning
     * before doing so again.
     */
    private void startTracking() {
        if (this.tracking) {
            AppLog.warn("GoogleGeoLocationMonitor.startTracking(), is already tracking");
        }
        this.tracking = true;
        AppHost.getInstance().getAppState().onChange.add(this.stateListener);
        startUpdates();
    }

    private void beginTracking() {
        startTracking();
    }

    private void stopTracking() {
        if (!this.tracking) {
            AppLog.warn("GoogleGeoLocationMonitor.stopTracking(), tracking is already stopped");
        }
        this.tracking = false;
        AppHost.getInstance().getAppState().onChange.removeListener(this.stateListener);
        stopUpdates();
    }

    private void stopWatching() {
        if (debug) {
            AppLog.debug("GeoLocationManager.stopWatching()");
        }
        if (this.tracking) {
            stopTracking();
        }
    }

    /**
     * Re-requests updates while tracking, for example after a request is added; without tracking
     * it reports a non-fatal exception to Crashlytics instead.
     */
    private void updateGeoTracking() {
        if (!this.tracking) {
            com.crashlytics.android.Crashlytics.logException(new Exception("GoogleGeoLocationMonitor.updateGeoTracking(), tracking is not enabled, skipped"));
        } else {
            requestUpdates();
        }
    }

    /**
     * Single place that decides tracking: watching is wanted while watchCount or requests is
     * non-zero. A change starts or stops tracking; no change while watching and tracking
     * re-requests updates. Example: requestWatching from 0 gives watchCount 1, watching flips to
     * true and tracking begins; a later addRequest only calls requestUpdates.
     */
    private void updateWatching() {
        boolean shouldWatch = false;
        if (!(this.watchCount == 0 && this.requests.size() == 0)) {
            shouldWatch = true;
        }
        if (debug) {
            AppLog.debug("GoogleGeoLocationMonitor.updateWatching(), b=" + shouldWatch);
        }
        if (this.watching != shouldWatch) {
            this.watching = shouldWatch;
            if (shouldWatch) {
                beginTracking();
            } else {
                stopWatching();
            }
        } else if (shouldWatch && this.tracking) {
            updateGeoTracking();
        }
    }

    public void addRequest(LocationRequestTask task) {
        this.requests.add(task);
        updateWatching();
    }

    /**
     * Marks the monitor disposed and stops the foreground downloader's retry repeater.
     */
    @Override
    public void dispose() {
        this.disposed = true;
        this.foregroundDownloader.release();
    }

    public LocationInfo getLocationInfo() {
        return this.locationInfo;
    }

    public ResolvableApiException getResolvableException() {
        return this.resolvableException;
    }

    @Override
    public ArrayList<String> getVisitedLocationIds() {
        return this.visitedLocationIds;
    }

    /**
     * Unbalanced releases are logged and ignored, so watchCount never goes below zero.
     */
    @Override
    public void releaseWatching() {
        if (this.watchCount == 0) {
            AppLog.warn("myMonitoringRequestCount is 0");
            return;
        }
        this.watchCount--;
        updateWatching();
    }

    @Override
    public void requestWatching() {
        this.watchCount++;
        updateWatching();
    }

    public void removeRequest(LocationRequestTask value) {
        this.requests.remove(value);
        updateWatching();
    }

    protected void onLocationUpdate(Location location) {
        GeoLocationInfo info = this.locationManager.getGeoLocationInfo();
        double lat = info.getLatitude();
        double lon = info.getLongitude();
        // Checked before needsDownload so that a burst of nearby fixes during a download does not
        // cancel and restart it.
        if (this.locationDownloader != null && this.locationDownloader.isActive()) {
            if (debug) {
                String str = "start, myLocationInfoDownloader=" + this.locationDownloader + " pending\n" + "lastCoordinate: " + lat + ", " + lon;
                AppLog.debug(str);
            }
            // Compare against the coordinates that are already being downloaded
            Location infoLocation = this.locationDownloader.getLocation();
            lat = infoLocation.getLatitude();
            lon = infoLocation.getLongitude();
        }
        if (needsDownload(lat, lon, location)) {
            downloadLocationInfo(true);
            return;
        }
        // No move past the threshold: each pending request gets the current fix and the info the
        // shared collection holds for the current location id.
        for (int i = 0; i < this.requests.size(); i++) {
            this.requests.get(i).onLocationInfoLoaded(location, LocationInfoCollection.geti().get(info.getLocationId()), null);
        }
    }

    /**
     * Returns true when either previous coordinate is NaN or when the haversine distance to the
     * fix exceeds 500 m. Example: points 300 m apart give false, 800 m apart give true, and a NaN
     * last latitude gives true without measuring.
     */
    boolean needsDownload(double lastLat, double lastLon, Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        if (useFixedLocation) {
            lat = fixedLatitude;
            lon = fixedLongitude;
        }
        boolean needDownload = true;
        if (!Double.isNaN(lastLat) && !Double.isNaN(lastLon)) {
            double distance = GeneralUtils.haversineDistance(lastLat, lastLon, lat, lon);

            // Download only when moved more than 500 meters
            if (!(distance > 500.0d)) {
                needDownload = false;
            }
            if (debug && !verbose) {
                String msg = "GoogleGeoLocationMonitor.needDownloadLocationInfo(), needDownload=" + needDownload + "\n" + "distance between location and last lastGeoLocation is " + distance + " meters";
                AppLog.debug(msg);
            }
        }
        
        return needDownload;
    }

    /**
     * The visited list is kept in use order: an existing id is removed and appended at the end,
     * then the oldest entry is dropped once the size passes 50. Example: with 50 ids and a new
     * one, the size reaches 51 and index 0 is removed.
     */
    public void onLocationInfoKnown(double requestLat, double requestLon, LocationInfo info) {
        String locationId = info.getId();
        AppLog.debug("GeoLocationMonitor.locationInfoKnown(), add visited location=" + locationId);
        int index = this.visitedLocationIds.indexOf(locationId);
        if (index != -1) {
            this.visitedLocationIds.remove(index);
        }
        this.visitedLocationIds.add(locationId);
        if (this.visitedLocationIds.size() > 50) {
            this.visitedLocationIds.remove(0);
        }
        this.locationInfo = info;
        if (this.locationInfo != null) {
            if (debug) {
                String msg = "id=" + locationId + ", name=" + (this.locationInfo == null ? "null" : this.locationInfo.formatTitleWithSubtitle());
                AppLog.debug(msg);
            }
            // The downloaded info must already be in LocationInfoCollection; otherwise this throws
            // instead of storing an id that cannot be resolved.
            if (LocationInfoCollection.geti().get(locationId) == null) {
                throw new RuntimeException("LocationInfo is null for locationId=" + locationId);
            }
            GeoLocationInfo geoInfo = this.locationManager.getGeoLocationInfo();
            // The request's coordinates are stored rather than the current fix, so later distance
            // checks measure from where the info was fetched.
            geoInfo.setCoordinates(requestLat, requestLon);
            geoInfo.setLocationId(locationId);
            geoInfo.apply();
            this.eventDispatcher.dispatch(null);
        }
        // Every pending request receives the current fix and the new info.
        for (int i = 0; i < this.requests.size(); i++) {
            this.requests.get(i).onLocationInfoLoaded(this.androidLocation, info, null);
        }
    }

    /**
     * Foreground downloader by default; the background one is used only when the app is in
     * background, ads are disabled and the API 21 downloader exists. The call is skipped when that
     * downloader is already busy with identical coordinates; otherwise busy downloaders are
     * stopped before the fix is handed over. Example: background, ads off, API 21:
     * backgroundDownloader schedules a job.
     */
    void downloadLocationInfo(boolean manual) {
        boolean inBackground = AppHost.getInstance().getAppState().isInBackground();
        if (debug) {
            String msg = "GoogleGeoLocationMonitor.igniteLocationInfoTask(), app.background=" + inBackground;
            AppLog.debug(msg);
        }
        if (this.androidLocation == null) {
            throw new IllegalStateException("igniteLocationInfoLoad(), myAndroidLocation is null, skipped");
        }
        // Clearing locationInfo makes useCache requests wait for this download instead of taking
        // stale info.
        this.locationInfo = null;
        AppLog.debug("GoogleGeoLocationMonitor.downloadLocationInfo(), background=" + inBackground + ", myBackgroundLocationInfoDownloader=" + this.backgroundDownloader);
        AdsManager adsManager = AppHost.getInstance().getAdsManager();
        boolean useBackground = false;
        // The foreground downloader pauses in background exactly when ads are disabled, the same
        // case that prefers the background downloader.
        this.foregroundDownloader.enabled = adsManager.isEnabled();
        LocationMonitor downloader = this.foregroundDownloader;
        if (inBackground) {
            if (!adsManager.isEnabled()) {
                useBackground = true;
            }
            if (useBackground && this.backgroundDownloader != null) {
                downloader = this.backgroundDownloader;
            }
        }
        if (this.locationDownloader == downloader && downloader.isActive() && isSameLocation(downloader.getLastLocation(), this.androidLocation)) {
            String msg = "New location-info download skipped, because info download is in progress for the same coordinates," + (this.androidLocation != null ? "myAndroidLocation lat=" + this.androidLocation.getLatitude() + ", lon=" + this.androidLocation.getLongitude() : "myAndroidLocation is null");
            AppLog.debug(msg);
            return;
        }
        // A downloader left from an earlier choice is stopped so only one download runs.
        if (this.locationDownloader != null && this.locationDownloader.isActive()) {
            if (debug) {
                AppLog.debug("GoogleGeoLocationMonitor, before myLocationInfoDownloader.cancel()");
            }
            this.locationDownloader.stop();
        }
        // Needed because onLocationChanged on either downloader throws while it is active.
        if (downloader.isActive()) {
            if (debug) {
                AppLog.debug("GoogleGeoLocationMonitor, before infoDownloader.cancel()");
            }
            downloader.stop();
        }
        this.locationDownloader = downloader;
        this.locationDownloader.onLocationChanged(this.androidLocation, manual);
    }

    public void clearResolvable() {
        this.resolvableException = null;
    }

    public void setCallback(LocationInfoCallback callback) {
        this.callback = callback;
    }

    // Two null locations count as the same
    private static boolean isSameLocation(Location a, Location b) {
        boolean z = true;
        if (a == null || b == null) {
            if (a != null || b != null) {
                z = false;
            }
            return z;
        } else if (a.getLatitude() != b.getLatitude() || a.getLongitude() != b.getLongitude()) {
            z = false;
        }
        return z;
    }
}
