/*
 * Fires when the launch timer signals: it unsubscribes itself, then, outside debug logging and two
 * excluded device values, reports a "Launch stuck" exception with the launch count and preload
 * task state.
 */
package app;

import android.os.Build;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import com.crashlytics.android.Crashlytics;
import yo.host.storage.SettingsPrefs;

class LaunchStuckListener implements EventListener {
    LaunchStuckListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Removing the listener first makes the report one-shot even if the timer dispatches
        // again.
        owner.launchTimer.dispatcher.removeListener(this);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        boolean vendor = "TrendMicro".equals(manufacturer) || "vivo X9".equals(model);
        if (!vendor && !AppLog.debugEnabled) {
            Crashlytics.setLong("launch count", SettingsPrefs.getLaunchCount());
            Crashlytics.setString("myGlPreloadTask", owner.preloadTask != null ? owner.preloadTask.toString() : "null");
            Crashlytics.logException(new IllegalStateException("Launch stuck"));
        }
    }
}
