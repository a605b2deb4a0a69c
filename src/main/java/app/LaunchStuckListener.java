package app;

import android.os.Build;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import com.crashlytics.android.a_2;
import yo.host.storage.SettingsPrefs;

class LaunchStuckListener implements EventListener {
    LaunchStuckListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        // Unregisters first so the report is sent at most once per registration, even if the event
        // fires again.
        owner.eventHolder.dispatcher.removeListener(this);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Reports from these devices are skipped; debug builds never report either.
        boolean vendor = "TrendMicro".equals(manufacturer) || "vivo X9".equals(model);
        if (!vendor && !AppLog.debugMode) {
            a_2.a("launch count", SettingsPrefs.getLaunchCount());
            a_2.a("myGlPreloadTask", owner.glPreloadTask != null ? owner.glPreloadTask.toString() : "null");
            // The keys above are logged before the exception so they are attached to this report.
            a_2.a(new IllegalStateException("Launch stuck"));
        }
    }
}
