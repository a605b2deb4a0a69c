/*
 * Keeps one preview controller per app widget id and manages the controllers around the saved
 * widget settings. Once the host model is loaded, onHostReady restores controllers for saved
 * widgets and drops entries the system no longer binds. onWidgetConfigFinish saves a configured
 * widget and then creates or updates its controller, and newController picks the controller class
 * by provider id. Every registration goes through registerController, which keeps the update
 * service used below API 21 in step with the controller count, registers the refresh broadcast
 * receiver once and dispatches an "added" event. Refresh broadcasts are routed to the controller
 * whose id the intent carries.
 */
package yo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.Signal;
import app.ui.widget.DensityUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;
import yo.app.R;
import yo.host.AppHost;
import yo.host.startup.AppConfig;
import yo.host.storage.Options;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.widget.clock.ClockWidgetController;
import yo.widget.forecast.ForecastWidgetController;
import yo.widget.inspector.InspectorWidgetController;
import yo.widget.small.MiniWidgetController;
import yo.widget.small.NanoWidgetController;

public class WidgetHost {
    private Context context;
    /**
     * Controllers keyed by app widget id; there is at most one per id, because
     * createWidgetController refuses an id that is already present and onWidgetConfigFinish only
     * creates one when none exists.
     */
    private SparseArray<PreviewWidget> controllers = new SparseArray<>();
    /**
     * Dispatches an "added" event whose extras carry "extra_widget_id" each time a controller is
     * registered.
     */
    public Signal eventDispatcher = new Signal();
    private RefreshReceiver refreshReceiver;
    /**
     * Set only after restoreWidgets returns normally, so it stays false if restoring throws.
     */
    private boolean restored;

    public WidgetHost(Context context) {
        this.context = context;
    }

    /**
     * Registers the receiver for "yo.widget.ACTION_REFRESH" on first use; the null check makes the
     * repeated calls from registerController register it only once.
     */
    private void registerRefreshReceiver() {
        if (refreshReceiver != null) return;
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("yo.widget.ACTION_REFRESH");
        context.registerReceiver(refreshReceiver,  filter);
        if (AppLog.debugEnabled) AppLog.info("WidgetHost", "registerReceiver: receiver registered");
    }

    /**
     * Must run on the main thread after the host model has loaded; if either precondition fails,
     * it throws IllegalStateException before any settings or controllers are changed.
     */
    private void restoreWidgets() {
        if (App.getInstance().mainThreadController.getThread() != Thread.currentThread()) throw new IllegalStateException("Not main thread");
        AppHost appHost = AppHost.getInstance();

        AppConfig config =  AppHost.getInstance().getModel();
        if (!appHost.isHostModelLoaded()) throw new IllegalStateException("HostModel is not loaded yet");
        WidgetSettings settings = config.getWidgetSettings();
        LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
        ArrayList<WidgetItem> list = settings.getWidgets();
        if (AppLog.debugEnabled) AppLog.debug("Restoring widets, size=" + list.size());
        // Unbound ids are collected and removed after the loop because getWidgets returns the live
        // list that removeWidget edits, and removing entries mid-loop would shift the indices
        // being iterated.
        ArrayList<Integer> purgeList = new ArrayList();
        Bundle statBundle = new Bundle();
        boolean have = list.size() != 0;
        statBundle.putString("value", Boolean.toString(have));
        App.getInstance().analytics.logEvent("widgets_have", statBundle);
        if (have) {
            statBundle.putString("value", settings.getIconSet());
            App.getInstance().analytics.logEvent("widgets_icon_set", statBundle);
        }
        for (int i = 0, n = list.size(); i < n; i++) {
            WidgetItem item = list.get(i);
            String id = lm.resolveId(item.locationId);
            // A widget whose location info is not cached is skipped but not purged: loading of its
            // info is requested and the entry stays in settings.
            if (LocationInfoCollection.geti().get(id) == null) {
                Crashlytics.setString("locationId", item.locationId);
                Crashlytics.setString("resolvedId", id);
                Crashlytics.logException(new IllegalStateException("location info missing, skipped, loading info..."));
                appHost.loadLocationInfo(id, "WidgetHost");
                continue;
            }
            // A providerId of -1 marks a widget with no known provider; it stays in settings
            // without a controller.
            if (item.providerId== -1) continue;
            String name = "?";
            int index = item.providerId;
            // Ids past the end of providerNames are logged as "?" instead of failing.
            if (index < WidgetProvider.providerNames.length) name = WidgetProvider.providerNames[index];
            statBundle.putString("value", name);
            App.getInstance().analytics.logEvent("widgets_provider", statBundle);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // getAppWidgetInfo returns null when the id is not bound to a provider, and such
            // entries are purged.
            AppWidgetProviderInfo wi = widgetManager.getAppWidgetInfo(item.widgetId);
            boolean bound = wi != null;
            if (AppLog.debugEnabled) AppLog.debug("restore widget, id=" + item.widgetId + ", bound=" + bound + ", providerId=" + item.providerId);
            if (!bound) {
                purgeList.add(item.widgetId);
                continue;
            }
            // An existing controller is left as it is, so a second restore does not create
            // duplicates.
            PreviewWidget c = getController(item.widgetId);
            if (c != null) continue;
            // createWidgetController only registers the controller, so it is started here; a null
            // result is skipped.
            c = createWidgetController(App.getInstance().getContext(), item.providerId, item.widgetId);
            if (c != null) c.start();
        }
        for (int id: purgeList) {
            settings.removeWidget(id);
            AppLog.debug("widget purged, id=" + id);
        }
        // Settings are flushed only when something was purged, so a restore that removes nothing
        // fires no settings event.
        if (purgeList.isEmpty()) return;
        config.getWidgetSettings().flushDirty();
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * Calls update on every controller that is not reported as paused.
     */
    public void refreshControllers() {
        int length = controllers.size();
        for(int i = 0; i < length; i++) {
            int id = controllers.keyAt(i);
            PreviewWidget c = controllers.get(id);
            if (c.isPaused()) continue;
            c.update();
        }
    }

    public void onHostReady() {
        restoreWidgets();
        restored = true;
    }

    public void pauseControllers() {
        int length = controllers.size();
        for(int i = 0; i < length; i++) {
            int id = controllers.keyAt(i);
            PreviewWidget c = controllers.get(id);
            if (c.isStarted()) continue;
            c.start();
        }
    }

    /**
     * From API 21 on, no service is managed here. Below that, WidgetUpdateService should run
     * exactly when at least one controller exists: with 0 controllers and the service running it
     * is stopped, and with 1 controller and the service stopped it is started.
     */
    public void validateUpdateService() {
        if (Build.VERSION.SDK_INT >= 21) return;
        boolean isServiceRunning = ActivityUtil.isServiceRunning(context, WidgetUpdateService.class);
        boolean isNeedService = controllers.size() != 0;
        AppLog.debug("WidgetHost.validateWidgetUpdateService(), size=" + controllers.size() + ", isServiceRunning=" + isServiceRunning);
        if (isServiceRunning == isNeedService) return;
        Intent intent = new Intent(context, WidgetUpdateService.class);
        if (isNeedService) context.startService(intent);
        else context.stopService(intent);
    }

    /**
     * Applies the result of the widget configuration screen: the location comes from "selectedId",
     * showControls defaults to false and showLocation to true, and the settings are saved and
     * flushed before any controller is refreshed.
     */
    public void onWidgetConfigFinish(Context context, int providerId, int appWidgetId, Intent intent) {
        if (AppLog.debugEnabled) AppLog.debug("onWidgetConfigFinish(), widgetId=" + appWidgetId + ", providerId=" + providerId);
        String locationId = intent.getStringExtra("selectedId");
        AppConfig config =  AppHost.getInstance().getModel();
        WidgetSettings settings = config.getWidgetSettings();
        WidgetItem item = settings.getWidget(appWidgetId);
        // An id not yet in settings gets a new item; an existing item is edited in place, and a
        // controller built from that item holds the same object.
        if (item == null) {
            item = new WidgetItem(appWidgetId, providerId, locationId);
            settings.addWidget(item);
        }
        item.locationId = locationId;
        boolean showControls = intent.getBooleanExtra("showControls", false);
        item.setShowControls(showControls);
        item.showLocation = intent.getBooleanExtra("showLocation", true);
        Options.getMainThreadInstance().invalidate();
        settings.markDirty();
        settings.flushDirty();
        // The other non-paused controllers are updated too. The configured widget is handled after
        // the loop: it is updated even if paused, or it gets a controller if it has none yet.
        int length = controllers.size();
        for(int i = 0; i < length; i++) {
            int id = controllers.keyAt(i);
            if (id == appWidgetId) continue;
            PreviewWidget c = controllers.get(id);
            if (c.isPaused()) continue;
            c.update();
        }
        PreviewWidget c = controllers.get(appWidgetId);
        if (c != null) {
            c.update();
        }
        else {
            String id = config.getLocationManager().resolveId(locationId);
            // Without cached location info no controller is created, and unlike
            // createWidgetController this path does not request loading of the info.
            if (LocationInfoCollection.geti().get(id) == null) {
                Crashlytics.setString("locationId", locationId);
                Crashlytics.setString("resolvedId", id);
                Crashlytics.logException(new IllegalStateException("locationInfo missing"));
                return;
            }
            // The new controller is registered and started at once, unlike the unstarted
            // controllers returned by createWidgetController.
            c = newController(App.getInstance().getContext(), providerId, item);
            registerController(appWidgetId, c);
            c.start();
        }
    }

    /**
     * Drops the controller for this id and re-checks whether the update service is needed; the
     * widget settings are not changed here.
     */
    public void removeWidget(int widgetId) {
        controllers.remove(widgetId);
        validateUpdateService();
        registerRefreshReceiver();
    }


    /**
     * Returns a registered but not yet started controller, or null when providerId is -1, when a
     * controller already exists for the id, or when the widget's location info is not cached (its
     * loading is then requested). A widget missing from settings is added with the home location.
     */
    public PreviewWidget createWidgetController(Context context, int providerId, int widgetId) {
        if (AppLog.debugEnabled) AppLog.debug("widgetCreated(), widgetId=" + widgetId);
        if (providerId == -1) {
            AppLog.error("WidgetHost.widgetCreated(), providerId is -1, skipped");
            return null;
        }
        PreviewWidget c = controllers.get(widgetId);
        if (c != null) {
            AppLog.error("WidgetHost.widgetCreated(), widgetController already exists, widgetId=" + widgetId + ", skipped");
            return null;
        }
        AppConfig config =  AppHost.getInstance().getModel();
        WidgetSettings settings = config.getWidgetSettings();
        WidgetItem item = settings.getWidget(widgetId);
        if (item == null) {
            item = new WidgetItem(widgetId, providerId, Location.ID_HOME);
            settings.addWidget(item);
        }

        String id = config.getLocationManager().resolveId(item.locationId);
        if (LocationInfoCollection.geti().get(id) == null) {
            Crashlytics.setString("resolvedId", id);
            Crashlytics.logException(new IllegalStateException("WidgetHost.widgetCreated(), locationInfo missing, skipped, download LoctaionInfo"));
            AppHost.getInstance().loadLocationInfo(id, "WidgetHost");
            return null;
        }
        c =  newController(context, providerId, item);
        registerController(widgetId, c);
        return c;
    }

    /**
     * Maps provider ids to controller classes: 1 mini, 2 nano, 3 forecast, 4 inspector, and both 5
     * and 6 to the clock controller; any other id throws.
     */
    public PreviewWidget newController(Context context, int providerId, WidgetItem item) {
        if (providerId == 1) {
            return new MiniWidgetController(context, item);
        }
        else if (providerId == 2) {
            return new NanoWidgetController(context, item);
        }
        else if (providerId == 3) {
            return new ForecastWidgetController(context, item);
        }
        else if (providerId == 4) {
            return new InspectorWidgetController(context, item);
        }
        else if (providerId == 5 || providerId == 6) {
            return new ClockWidgetController(context, item);
        }
        else {
            throw new RuntimeException("Unexpected widget provider id: " + providerId);
        }
    }

    /**
     * Min and max are equal for every provider, so each size is fixed. Widths for providers 1, 4,
     * 5 and 6 come from dimension resources read through the host's own context rather than the
     * argument; the heights and the widths for 2 and 3 are constants.
     */
    public WidgetSize getWidgetSize(Context context, int providerId) {
        if (providerId == 1) {
            int w = DensityUtil.getDimension(this.context, R.dimen.mini_widget_min_width);
            return new WidgetSize(w,68, w, 68);
        }
        else if (providerId == 2) {
            return new WidgetSize(58,68,58,68);
        }
        else if (providerId == 3) {
            return new WidgetSize(304,153,304,153);
        }
        else if (providerId == 4) {
            int w = DensityUtil.getDimension(this.context, R.dimen.inspector_widget_min_width);
            return new WidgetSize(w,145,w,145);
        }
        else if (providerId == 5) {
            int w = DensityUtil.getDimension(this.context, R.dimen.clock_widget_min_width);
            return new WidgetSize(w,145,w,145);
        }
        else if (providerId == 6) {
            int w = DensityUtil.getDimension(this.context, R.dimen.small_clock_widget_min_width);
            return new WidgetSize(w, 58, w, 58);
        }
        else {
            throw new RuntimeException("Unexpected widget provider id: " + providerId);
        }
    }



    /**
     * put replaces any controller already stored under the id, so both callers check for an
     * existing one first.
     */
    private void registerController(int widgetId, PreviewWidget c) {
        controllers.put(widgetId, c);
        validateUpdateService();
        registerRefreshReceiver();
        Event event = new Event("added");
        Bundle bundle = new Bundle();
        bundle.putInt("extra_widget_id", widgetId);
        event.setExtras(bundle);
        eventDispatcher.dispatch(event);
    }

    public PreviewWidget getController(int widgetId) {
        return controllers.get(widgetId);
    }

    /**
     * Intents without "extra_widget_id" are ignored; otherwise the matching controller refreshes,
     * and a missing controller is reported to analytics together with the current controller
     * count.
     */
    private void dispatchIntent(Intent intent) {
        int widgetId = intent.getIntExtra("extra_widget_id", -1);
        if (widgetId == -1) return;
        PreviewWidget c = controllers.get(widgetId);
        GeneralUtils.assertNotNull(c, String.format("WidgetController NOT found for widgetId=%d", widgetId));
        if (c == null) {
            AppLog.logAnalyticsAssert("WidgetController NOT found", String.format("widgets total=%d,widgetId=%d,onIntent=%s", controllers.size(), widgetId, intent));
        }
        else {
            c.handleRefresh();
        }
    }

    /**
     * Registered once by registerRefreshReceiver; it forwards every matching broadcast to
     * dispatchIntent.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppLog.debugEnabled) AppLog.infoFormat("WidgetHost", "onReceive: intent=%s", intent);
            dispatchIntent(intent);
        }
    }

    /**
     * Builds a new list on each call, so callers can iterate it while controllers are added or
     * removed.
     */
    public List<PreviewWidget> getControllers() {
        List<PreviewWidget> list = new ArrayList<>();
        for (int i = 0; i < controllers.size(); i++) {
            int key = controllers.keyAt(i);
            PreviewWidget c = controllers.get(key);
            if (c != null) {
                list.add(c);
            }
        }

        return list;
    }
}
