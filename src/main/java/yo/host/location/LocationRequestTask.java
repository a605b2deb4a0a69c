/*
 * One-shot task that waits for location info: requestLocation either finishes at once from the
 * monitor's cached info when useCache is set, or starts a timeout timer and registers with the
 * monitor, which completes it through onLocationInfoLoaded. TimeoutListener fails it after
 * timeoutMillis. doFinish stops the timer and unregisters it from the monitor, and the task must
 * be started on the main thread.
 */
package yo.host.location;

import android.location.Location;
import android.os.Handler;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.LoaderError;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import rs.lib.util.Timer;
import yo.lib.model.location.LocationInfo;

public class LocationRequestTask extends Task2 {
    private GoogleGeoLocationMonitor monitor;
    private Timer timer;
    /**
     * Set only on the cache path, where no timer was started and no registration made, so doFinish
     * has nothing to undo.
     */
    private boolean finished;
    private EventListener timeoutListener = new TimeoutListener(this);
    /**
     * Timeout in milliseconds; the default of 10000 gives a 10 s limit.
     */
    public long timeoutMillis = 10000;
    public LocationInfo locationInfo;
    public boolean useCache = false;
    private boolean postponed;

    public LocationRequestTask(GoogleGeoLocationMonitor monitor) {
        this.monitor = monitor;
        this.setName("GeoLocationRequestTask()");
    }

    @Override
    protected void doFinish(TaskEvent event) {
        super.doFinish(event);
        // Skipped after a cache hit; otherwise the same cleanup follows success, error and
        // timeout.
        if (!this.finished) {
            if (this.timer != null) {
                this.timer.dispatcher.removeListener(this.timeoutListener);
                this.timer.stop();
                this.timer = null;
            }
            this.monitor.removeRequest(this);
        }

    }

    @Override
    protected void doStart() {
        // Starting from any thread other than the main one throws.
        if (App.getInstance().mainThreadController.getThread() != Thread.currentThread()) {
            throw new RuntimeException("Not a main thread");
        } else {
            if (GoogleGeoLocationMonitor.debug) {
                AppLog.debug("LocationRequestTask.doStart()");
            }

            // Postponed tasks defer requestLocation to a later pass of the main looper through a
            // zero-delay post.
            if (this.postponed) {
                (new Handler()).postDelayed(new DelayedRequestRunnable(this), 0L);
            } else {
                this.requestLocation();
            }

        }
    }

    final void requestLocation() {
        // The cache path completes synchronously inside start; finished is set before done so
        // doFinish skips cleanup.
        if (this.useCache && this.monitor.getLocationInfo() != null) {
            this.locationInfo = this.monitor.getLocationInfo();
            this.finished = true;
            this.done();
        } else {
            this.timer = new Timer(this.timeoutMillis, 1);
            this.timer.dispatcher.add(this.timeoutListener);
            this.timer.start();
            // Registering with the monitor turns tracking on if it was off.
            this.monitor.addRequest(this);
        }
    }

    /**
     * Only logs; completion arrives through onLocationInfoLoaded.
     */
    public void onLocationUpdate(Location androidLoc) {
        if (GoogleGeoLocationMonitor.debug) {
            AppLog.debug("LocationRequestTask.onLocationUpdate()");
            String locationInfo = androidLoc == null ? "null" : androidLoc.getLatitude() + ", " + androidLoc.getLongitude() + ", accuracy=" + androidLoc.getAccuracy();
            AppLog.debug("location: " + locationInfo);
        }

    }

    /**
     * A LoaderError fails the task; otherwise the info is stored and the task completes.
     */
    public void onLocationInfoLoaded(Location androidLocation, LocationInfo info, LoaderError error) {
        if (error != null) {
            this.errorFinish(error);
        } else {
            this.locationInfo = info;
            this.done();
        }

    }
}
