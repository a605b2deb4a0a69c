/*
 * Receives home-screen widget broadcasts for one provider type. For nearly every callback it posts
 * a task to AppHost that carries this provider and the callback arguments. handleReceive,
 * removeWidgets, updateWidgets and updateOptions do the work against WidgetHost's controllers and
 * the stored WidgetSettings. Update and option requests are dropped until the widget host reports
 * it is restored. Updates create any missing controllers; deletions stop and unregister
 * controllers and then flush settings.
 */
package yo.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import app.runtime.App;
import app.runtime.AppLog;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;

public class WidgetProvider extends AppWidgetProvider {

	public static String[] providerNames = { "empty", "mini", "nano", "forecast", "inspector", "clock", "clock_small"};
	protected int providerId;

	protected WidgetProvider(int providerId) {
		if (AppLog.debugEnabled) {
			AppLog.debug("WidgetProvider(), providerId=" + providerId);
		}
		this.providerId = providerId;
	}

	/*
	 * Called after widget on desktop changes its dimensions.
	 */
	@TargetApi(16)
	@Override
	public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId, final Bundle newOptions) {
	    // This callback only posts a task; nothing about the widget changes during the call
	    // itself.
	    AppHost.getInstance().post(new AppWidgetOptionsUpdateTask(this, context, appWidgetManager, appWidgetId, newOptions));
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	    AppHost.getInstance().post(new UpdateIdsTask(this, context, appWidgetIds));
	}

	void handleReceive(Context context, Intent intent) {
		WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();

		Bundle extras = intent.getExtras();
		// Broadcasts without extras are ignored.
		if (extras == null) return;

		// getInt gives 0 when the id extra is missing.
		int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
		// The remove action is matched case-insensitively and routed through onDeleted, so it is
		// posted the same way as a system deletion.
		if ("yo.widget.ACTION_REMOVE_WIDGET".equalsIgnoreCase(intent.getAction())) {
			onDeleted(context, new int[]{widgetId});
			return;
		}
		PreviewWidget widgetController = widgetHost.getController(widgetId);
		AppLog.debug("WidgetProvider.onReceiveAfterHostReady(), widgetId=" + widgetId + ", widgetController=" + widgetController);
		if (widgetController != null) {
			String resolvedId = widgetController.getData().getLocation().getResolvedId();
			LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
			// When no LocationInfo exists for the resolved id, the intent is dropped. The id is
			// reported to Crashlytics and a load of that info is requested; the intent is not
			// retried here.
			if (info == null) {
				Crashlytics.setString("resolvedId", resolvedId);
				Crashlytics.logException(new IllegalStateException("WidgetProvider, locationInfo missing, skipped, download LoctaionInfo"));
				AppHost.getInstance().loadLocationInfo(resolvedId, "WidgetProvider");
				return;
			}
			widgetController.handleIntent(intent);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches standard actions to onUpdate, onDeleted and the other
		// callbacks, which post their own tasks. This line posts one more task for every
		// broadcast.
		super.onReceive(context, intent);
	    AppHost.getInstance().post(new IntentHandleTask(this, context, intent));
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    AppHost.getInstance().post(new AppWidgetUpdateTask(this, context, appWidgetManager, appWidgetIds));
	}

	public void removeWidgets(Context context, int[] appWidgetIds) {
		if (AppLog.debugEnabled) {
			AppLog.debug("WidgetProvider.onDeleted()");
		}
		WidgetSettings widgetSettings = AppHost.getInstance().getModel().getWidgetSettings();
		for(int widgetId: appWidgetIds) {
			if (AppLog.debugEnabled) {
				AppLog.debug("widget deleted, id=" + widgetId);
			}
			WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
			PreviewWidget widgetController = widgetHost.getController(widgetId);
			if (widgetController == null) {
				AppLog.error("WidgetProvider.onDeleted(), widgetController not found for id=" + widgetId + ", skipped");
				// Only this id is skipped; the remaining ids, the flush and invalidate below still run.
				continue;
			}
			// For each id, the widget is removed from the host, its controller is stopped, and its
			// settings are dropped. Last, the controller is unregistered as a settings listener if
			// it is one.
			widgetHost.removeWidget(widgetId);

			widgetController.stop();
			widgetSettings.removeWidget(widgetId);

			if (widgetController instanceof AppHost.SettingsChangeListener) {
				AppHost.getInstance().removeSettingsListener((AppHost.SettingsChangeListener)widgetController);
			}

		}
		// Settings are flushed and options invalidated once, after the loop, even when every id
		// was skipped.
		widgetSettings.flushDirty();
		Options.getMainThreadInstance().invalidate();

    }

	public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
		// Update requests that arrive before the host is restored are dropped, not queued.
		if (!widgetHost.isRestored()) return;

		if (AppLog.debugEnabled) {
			AppLog.debug("WidgetProvider.onUpdateAfterHostReady(), Host=" + AppHost.getInstance() + ", appWidgetIds.length=" + appWidgetIds.length);
		}

		for(int widgetId: appWidgetIds) {
			PreviewWidget widgetController = widgetHost.getController(widgetId);
			if (widgetController == null) {
				// When the host has no controller for the id, one is created with the app context
				// and this provider's id.
				widgetController = widgetHost.createWidgetController(App.getInstance().getContext(), providerId, widgetId);
				if (widgetController == null) {
					AppLog.debug("widgetController is null, skipped");
					// Only this id is skipped; the remaining ids and the settings flush still run.
					continue;
				}
			}
			// Controllers that report an update is required get forceUpdate; all others get
			// update.
			if (widgetController.isUpdateRequired()) {
				widgetController.forceUpdate();
			} else {
				widgetController.update();
				if (AppLog.debugEnabled) {
					AppLog.debug("WidgetProvider.onUpdate(), widgetId=" + widgetId);
				}
			}
		}
		WidgetSettings widgetSettings = AppHost.getInstance().getModel().getWidgetSettings();
		widgetSettings.flushDirty();
	}

	public void updateOptions(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		WidgetHost widgetHost = AppHost.getInstance().getWidgetHost();
		// Option changes that arrive before the host is restored are dropped, and an id with no
		// controller is ignored.
		if (!widgetHost.isRestored()) return;

		PreviewWidget widgetController = widgetHost.getController(appWidgetId);
		if (widgetController != null) {
			widgetController.applyOptions(newOptions);
		}
	}
}
