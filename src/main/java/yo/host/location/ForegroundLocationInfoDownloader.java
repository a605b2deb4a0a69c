/*
 * Downloads location info for a fix inside the app process, retrying after errors and when the
 * network returns. onLocationChanged stores the fix, registers a connectivity receiver and an
 * app-state listener, and starts a LocationInfoDownloadTask; DownloadFinishListener then calls
 * applyResult, which reports the info to the GoogleGeoLocationMonitor and unregisters both, or
 * onTaskError, which schedules a retry on the AutoRepeater that later runs startTask(false).
 * Background and foreground transitions pause, cancel and resume that work. currentTask is shared
 * with DownloadFinishListener, which reads and clears it.
 */
package yo.host.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.runtime.AppLog;
import app.runtime.AutoRepeater;
import app.runtime.event.EventListener;

import yo.host.AppHost;
import yo.lib.model.location.LocationInfoDownloadTask;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.ServerLocationInfoRequest;

public class ForegroundLocationInfoDownloader extends LocationMonitor {
    private final Runnable downloadRunnable = new ForegroundStartRunnable(this);
    /**
     * Set by GoogleGeoLocationMonitor from the ads-manager state before each download; when false,
     * going to background cancels the running task and pauses retries.
     */
    public boolean enabled = true;
    private EventListener finishListener = new DownloadFinishListener(this);
    protected Context context;
    /**
     * Task in flight, package-visible so DownloadFinishListener can clear it; null when nothing is
     * downloading.
     */
    LocationInfoDownloadTask currentTask = null;
    /**
     * Retry scheduler wrapping downloadRunnable: scheduleNextRetry on error, reset on success or a
     * new fix, disabled while in background.
     */
    private AutoRepeater delayedTask;
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);
    private final EventListener connectivityListener = new BackgroundStateListener(this);
    /**
     * Last seen connectivity; only a change from this value is acted on, and starting at false
     * lets the first connected broadcast start a task when none is running.
     */
    private boolean networkConnected = false;
    /**
     * True when onBackground cancelled a running task, so onForeground knows to restart it.
     */
    private boolean cancelledInBackground = false;
    protected Location location;

    public ForegroundLocationInfoDownloader(Context context) {
        this.context = context;
        this.delayedTask = new AutoRepeater(this.downloadRunnable);
        this.delayedTask.name = "ForegroundLocationInfoDownloader";
    }

    /**
     * Undoes the registrations made in onLocationChanged, clears retry state and drops the stored
     * fix, so the next onLocationChanged starts from scratch.
     */
    private void stopListening() {
        this.delayedTask.reset();
        this.cancelledInBackground = false;
        this.context.unregisterReceiver(this.connectivityReceiver);
        AppHost.getInstance().getAppState().onChange.removeListener(this.connectivityListener);
        this.location = null;
    }

    /**
     * Acts only when enabled is false: the running task is cancelled and remembered for
     * onForeground, and the retry timer is paused. With enabled true, downloads keep running in
     * the background.
     */
    final void onBackground() {
        if (!this.enabled) {
            if (this.currentTask != null) {
                this.currentTask.cancel();
                this.cancelledInBackground = true;
            }
            this.delayedTask.setEnabled(false);
        }
    }

    /**
     * Re-enables retries; a waiting retry is collapsed into an immediate start, and a task
     * cancelled in background is restarted, both as manual tasks. Example: an error schedules a
     * retry, the app goes to background with enabled false, returns, and startTask(true) runs at
     * once instead of waiting for the repeater.
     */
    final void onForeground() {
        boolean needStart = false;
        this.delayedTask.setEnabled(true);
        if (this.delayedTask.isScheduled()) {
            this.delayedTask.reset();
            needStart = true;
        }
        if (this.cancelledInBackground) {
            this.cancelledInBackground = false;
            needStart = true;
        }
        if (needStart) {
            startTask(true);
        }
    }

    /**
     * A running task and a waiting retry both count as active, so GoogleGeoLocationMonitor treats
     * a failed download awaiting retry as still in progress.
     */
    @Override
    public boolean isActive() {
        return this.currentTask != null || this.delayedTask.isScheduled();
    }

    /**
     * Called from GoogleGeoLocationMonitor.dispose; stops the retry repeater and drops it, so no
     * other method may be called afterwards.
     */
    public void release() {
        this.delayedTask.stop();
        this.delayedTask = null;
    }

    @Override
    public Location getLastLocation() {
        return this.location;
    }

    @Override
    public Location getLocation() {
        return this.location;
    }

    /**
     * Builds a request for the fix's coordinates, replaced by the static fixed coordinates when
     * that debug switch is on; both values are narrowed to float for the request.
     */
    private LocationInfoDownloadTask createTask(Location location, boolean manual) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        if (GoogleGeoLocationMonitor.useFixedLocation) {
            lat = GoogleGeoLocationMonitor.fixedLatitude;
            lon = GoogleGeoLocationMonitor.fixedLongitude;
        }
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        ServerLocationInfoRequest request = new ServerLocationInfoRequest(null);
        request.setCoordinates((float) lat, (float) lon);
        LocationInfoDownloadTask task = new LocationInfoDownloadTask(request, locationManager);
        task.manual = manual;
        task.setName("LocationInfoDownloadTask from ForegroundLocationInfoDownloader");
        return task;
    }

    /**
     * finishIfLocationIsKnown becomes the first task's manual flag.
     */
    @Override
    public void onLocationChanged(Location lastLocation, boolean finishIfLocationIsKnown) {
        // Resetting the repeater first clears any waiting retry, so the isActive check below fails
        // only when a task is actually running.
        this.delayedTask.setEnabled(true);
        this.delayedTask.reset();
        // A running task must be stopped first; GoogleGeoLocationMonitor calls stop before this
        // whenever isActive is true.
        if (isActive()) {
            throw new IllegalStateException("ForegroundLocationInfoDownloader is pending");
        }
        this.location = lastLocation;
        // Connectivity broadcasts drive onConnectivityChanged, and the app-state listener drives
        // onBackground and onForeground, until stopListening removes both.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        this.context.registerReceiver(this.connectivityReceiver, intentFilter);
        AppHost.getInstance().getAppState().onChange.add(this.connectivityListener);
        startTask(finishIfLocationIsKnown);
    }

    @Override
    public void stop() {
        AppLog.debug("ForegroundLocationInfoDownloader.cancel()");
        if (this.currentTask != null) {
            this.currentTask.cancel();
            this.currentTask = null;
        }
        stopListening();
    }

    /**
     * Success path from DownloadFinishListener: clears retries, passes the request's own
     * coordinates and the downloaded info to the location manager's monitor, then unregisters the
     * listeners and drops the fix.
     */
    final void applyResult(LocationInfoDownloadTask task) {
        this.delayedTask.reset();
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        ((GoogleGeoLocationMonitor) locationManager.getGeoLocationMonitor()).onLocationInfoKnown(task.getRequest().getLatitude(), task.getRequest().getLongitude(), task.getInfo());
        stopListening();
    }

    /**
     * Cancels any running task and starts a new one for the stored fix with finishListener
     * attached; location must be set, as it is between onLocationChanged and stopListening.
     */
    void startTask(boolean manual) {
        if (this.currentTask != null) {
            this.currentTask.cancel();
        }
        this.currentTask = createTask(this.location, manual);
        this.currentTask.onFinishSignal.add(this.finishListener);
        if (GoogleGeoLocationMonitor.debug) {
            String str = "Start LocationInfo load for lat=" + this.location.getLatitude() + ", lon=" + this.location.getLongitude();
            AppLog.debug(str);
        }
        this.currentTask.start();
    }

    void onTaskError(LocationInfoDownloadTask task) {
        // Errors do not end the download; the AutoRepeater picks the retry delay and later runs
        // startTask(false).
        this.delayedTask.scheduleNextRetry();
    }

    /**
     * A missing active network counts as disconnected. A task starts only on a change to connected
     * while none runs, and repeated broadcasts with the same state are ignored. Example: an
     * offline error leaves a retry waiting and currentTask null; when the network returns,
     * startTask(true) runs at once.
     */
    void onConnectivityChanged(Context context) {
        boolean hasNetwork = true;
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            hasNetwork = false;
        }
        if (this.networkConnected != hasNetwork) {
            this.networkConnected = hasNetwork;
            if (GoogleGeoLocationMonitor.debug) {
                AppLog.debug("onConnectivityAction(), networkConnected=" + hasNetwork);
            }
            if (hasNetwork && this.currentTask == null) {
                startTask(true);
            }
        }
    }
}
