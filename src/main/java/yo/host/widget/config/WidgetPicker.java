/*
 * Shows a dialog of six widget kinds and asks the launcher to pin the chosen one. On Android O and
 * later, where pinning is supported, WidgetTypeClickListener calls requestPinWidget. That method
 * registers a broadcast receiver for the pin-success PendingIntent and subscribes to the widget
 * host's event dispatcher. The success broadcast leads to onPinResult, which shows a toast. The
 * host's "added" event leads to applyTitleToWidget, which writes the chosen title into that
 * widget's settings and refreshes it. release() drops the receiver and listener if the flow never
 * completes.
 */
package yo.host.widget.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.widget.Toast;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;

import java.util.ArrayList;
import java.util.List;

import yo.app.R;
import yo.host.AppHost;
import yo.widget.PreviewWidget;
import yo.widget.clock.ClockSmallWidgetConfigurationActivity;
import yo.widget.clock.ClockSmallWidgetProvider;
import yo.widget.clock.ClockWidgetConfigurationActivity;
import yo.widget.clock.ClockWidgetProvider;
import yo.widget.forecast.ForecastWidgetConfigurationActivity;
import yo.widget.forecast.ForecastWidgetProvider;
import yo.widget.inspector.InspectorWidgetConfigurationActivity;
import yo.widget.inspector.InspectorWidgetProvider;
import yo.widget.small.MiniWidgetConfigurationActivity;
import yo.widget.small.MiniWidgetProvider;
import yo.widget.small.NanoWidgetConfigurationActivity;
import yo.widget.small.NanoWidgetProvider;

public class WidgetPicker {

	/**
	 * One dialog row: its title, preview drawable, the AppWidgetProvider to pin, and a
	 * configuration activity class.
	 */
	static class WidgetType {
		public String title;
		@DrawableRes public int previewRes;
		public Class providerClass;
		public Class configClass;
		
		public WidgetType(int previewResId, String title, Class providerClass, Class configClass) {
			this.previewRes = previewResId;
			this.title = title;
			this.providerClass = providerClass;
			this.configClass = configClass;
		}
	}

	private Activity activity;
	private EventListener listener;
	/**
	 * Set by WidgetTypeClickListener after each pick and cleared once the success toast is shown.
	 */
	WidgetType selectedType;
	/**
	 * Title of the kind being pinned. applyTitleToWidget copies it to the next added widget.
	 */
	private String pendingTitle;
	private PinSuccessReceiver pinReceiver;

	public WidgetPicker(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		final Activity act = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(RsLocale.translate("Select a widget"));

		final List<WidgetType> types = new ArrayList<>();
        types.add(new WidgetType(R.drawable.nano_widget_preview, RsLocale.translate("Small"), NanoWidgetProvider.class, NanoWidgetConfigurationActivity.class));
		types.add(new WidgetType(R.drawable.mini_widget_preview, RsLocale.translate("Medium"), MiniWidgetProvider.class, MiniWidgetConfigurationActivity.class));
		types.add(new WidgetType(R.drawable.forecast_widget_preview, RsLocale.translate("Forecast"), ForecastWidgetProvider.class, ForecastWidgetConfigurationActivity.class));
		types.add(new WidgetType(R.drawable.inspector_widget_preview, RsLocale.translate("Inspector"), InspectorWidgetProvider.class, InspectorWidgetConfigurationActivity.class));
		types.add(new WidgetType(R.drawable.clock_widget_preview, RsLocale.translate("Clock"), ClockWidgetProvider.class, ClockWidgetConfigurationActivity.class));
		types.add(new WidgetType(R.drawable.clock_small_widget_preview, RsLocale.translate("Small clock"), ClockSmallWidgetProvider.class, ClockSmallWidgetConfigurationActivity.class));

		LayoutInflater inflater = LayoutInflater.from(act);
		WidgetTypeAdapter adapter = new WidgetTypeAdapter(this, types, inflater, act);
		// Position 0 is preselected. The click listener gets the same list, so a tapped position
		// maps to the same WidgetType the adapter showed.
		builder.setSingleChoiceItems(adapter, 0, new WidgetTypeClickListener(this, types));
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void release() {
		unregisterPinReceiver();
		unsubscribe();
	}
	
	void requestPinWidget(WidgetType widgetType) {
		Activity act = activity;
		AppWidgetManager appWidgetManager = (AppWidgetManager)act.getSystemService(Context.APPWIDGET_SERVICE);
		ComponentName provider = new ComponentName(act, widgetType.providerClass);
		
		// Pinning a widget from the app is only possible from Android O on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
			// The receiver is registered before requestPinAppWidget, so the success broadcast
			// cannot arrive before anyone is listening.
			pinReceiver = new PinSuccessReceiver(this);
			act.registerReceiver(pinReceiver, new IntentFilter("yo.host.ui.widget.ACTION_APP_WIDGET_PIN_SUCCESS"));
			Intent intent = new Intent("yo.host.ui.widget.ACTION_APP_WIDGET_PIN_SUCCESS");
			// setPackage limits the broadcast to this app. Request code 0 with FLAG_UPDATE_CURRENT
			// reuses one PendingIntent across picks.
			intent.setPackage(act.getPackageName());
			PendingIntent successCallback = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			pendingTitle = widgetType.title;
			subscribe();
			appWidgetManager.requestPinAppWidget(provider, null, successCallback);
		}
	}

	private void onPinResult(Context context, Intent intent) {
		// Unregistering first means one pin request produces at most one handled broadcast.
		unregisterPinReceiver();
		int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// -1 is the default used when the broadcast carries no widget id. A missing id or a
		// cleared selection shows no toast.
		if (widgetId == -1) return;
		if (selectedType == null) return;
		Toast.makeText(activity, RsLocale.translate("The widget has been added to Home Screen"), Toast.LENGTH_SHORT).show();
		selectedType = null;
	}

	private void applyTitleToWidget(Event e) {
		// The widget id is read from the event's "extra_widget_id" extra. Nothing changes unless a
		// title is pending from a pin request.
		int appWidgetId = e.getExtras().getInt("extra_widget_id");
		if (pendingTitle == null) return;
		AppHost.getInstance().getModel().getWidgetSettings().getWidget(appWidgetId).title = pendingTitle;
		PreviewWidget widget = AppHost.getInstance().getWidgetHost().getController(appWidgetId);
		// The settings title is set in any case. The widget is redrawn only if the host has a
		// controller for that id.
		if (widget != null) {
			widget.update();
		}
	}

	private void subscribe() {
		// Guards against adding a second listener when the user pins several widgets before an
		// "added" event arrives.
		if (listener != null) return;
		listener = new PinEventListener();
		AppHost.getInstance().getWidgetHost().eventDispatcher.add(listener);
	}

	private void unsubscribe() {
		if (listener == null) return;
		AppHost.getInstance().getWidgetHost().eventDispatcher.remove(listener);
		listener = null;
	}

	private void unregisterPinReceiver() {
		// Skipped when nothing is registered, since Android throws IllegalArgumentException for
		// unregistering a receiver that is not registered.
		if (pinReceiver == null || activity == null) return;
		activity.unregisterReceiver(pinReceiver);
		pinReceiver = null;
	}

	private class PinEventListener implements EventListener {
		public void onEvent(Event e) {
			if ("added".equals(e.getType())) {
				// Unsubscribing before applying the title means only the first "added" event after
				// a request receives the pending title.
				unsubscribe();
				applyTitleToWidget(e);
			}
		}
	}

	/**
	 * Forwards the pin-success broadcast to the picker that registered it.
	 */
	public static class PinSuccessReceiver extends BroadcastReceiver {
		private final WidgetPicker controller;

		public PinSuccessReceiver(WidgetPicker controller) {
			this.controller = controller;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			controller.onPinResult(context, intent);
		}
	}
}
