/*
 * Builds and pushes RemoteViews for a clock widget with two variants. Provider 6 hands rendering
 * to a ClockSmallRemoteViewsBuilder with forecast cells and its own click providers. Other
 * providers pick a clock layout from bold font and height, filled from the text-clock formatter's
 * state on API 17 and above, or by legacy controllers below it. onStart registers model,
 * preferences, screen-on and alarm-provider observers that onStop undoes, so the two must be
 * called in pairs. applySizes turns widget options into pixel sizes that drive bigView and
 * formatter sizing, and doUpdateRemoteViews calls createView, adds click intents and hands the
 * result to AppWidgetManager.
 */
package yo.widget.clock;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;

import app.notify.OngoingNotificationController;
import app.ui.widget.DensityUtil;

import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;

import yo.app.R;
import yo.host.AppHost;
import yo.host.prefs.PreferencesHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.widget.PreviewWidget;
import yo.widget.WidgetItem;
import yo.widget.WidgetSettings;
import yo.widget.WidgetSize;
import yo.widget.clock.text.ClockWidgetState;
import yo.widget.forecast.cell.CellData;
import yo.widget.remote.WidgetViewUtils;

public class ClockWidgetController extends PreviewWidget {
	// views
	private ClockSmallRemoteViewsBuilder forecastViews;
	/**
	 * Created only in onStart on API below 17 and stopped and nulled in onStop; applySizes and
	 * createView check for null before using it.
	 */
	private yo.widget.ClockWidgetController legacyWidget;
	private yo.widget.ClockWidgetController legacyHelper;

	/**
	 * Reused on every render: createView resets its settings and moment, and applySizes feeds it
	 * the current size.
	 */
	private final yo.widget.clock.text.ClockWidgetController clockFormatter;
	/**
	 * Despite the name, applySizes stores the pixel height here.
	 */
	private int heightDp;
	private int widthDp;
	/**
	 * True when the height reaches 145 dp; it selects the _145 layouts in createView.
	 */
	private boolean bigView;
	/**
	 * Alarm-instance query opened in onStart so contentObserver can watch it; closed and nulled in
	 * onStop.
	 */
	private Cursor cursor;
	private ContentObserver contentObserver;

	/**
	 * Both listeners are added in onStart and removed in onStop, the first on the moment model and
	 * the second on the preferences.
	 */
	private EventListener locationListener = new MomentModelChangeListener(this);
	private EventListener weatherListener = new LocationChangeListener(this);

	// reaction to settings change
	private final AppHost.SettingsChangeListener updateListener = new ClockSettingsListener(this);

	/**
	 * Registered for SCREEN_ON in onStart and unregistered in onStop.
	 */
	private BroadcastReceiver screenReceiver = new ScreenOnReceiver(this);

	public ClockWidgetController(Context context, WidgetItem widgetItem) {
		super(context, widgetItem, "ClockWidgetController");
		// forecastViews exists only for provider 6, so the provider 6 branches elsewhere rely on
		// this setup.
		if (widgetItem.providerId == 6) {
			forecastViews = new ClockSmallRemoteViewsBuilder(widgetModel.getMomentModel());
			forecastViews.setForecastInfo(CellData.create(getWidgetSettings(), widgetItem));
			forecastViews.getClockViews().setSecondaryAction(new AlarmIntentProvider(this));
			forecastViews.getClockViews().setPrimaryAction(new ClockIntentProvider(this));
			ForecastIntentProvider forecastIntent = new ForecastIntentProvider(this);
			ForecastLocationIntentProvider forecastLocation = new ForecastLocationIntentProvider(this);
			forecastViews.setForecastIntentProvider(forecastIntent);
			forecastViews.setForecastLocationIntentProvider(forecastLocation);
		}

		// Must be assigned before applySizes below, which calls clockFormatter.updateSize.
		clockFormatter = new yo.widget.clock.text.ClockWidgetController(this.context);

		// getAppWidgetOptions exists only from API 16; on older versions sizes stay at defaults
		// until onCreate calls applySizes.
		if (Build.VERSION.SDK_INT >= 16) {
			Bundle options = getAppWidgetOptions();
			applySizes(options);
		}
		// Removed again in onStop.
		AppHost.getInstance().addSettingsListener(updateListener);
	}

	final PendingIntent createConfigPendingIntent() {
		// Bumping the shared counter gives each config intent a distinct request code, so
		// FLAG_UPDATE_CURRENT does not replace an earlier widget's pending intent with this one.
		PreviewWidget.requestCodeCounter++;
		WidgetItem widget = widgetModel.getWidget();
		boolean miniWidget = widget.providerId == 6;
		Intent intent = createActivityIntent(miniWidget ? ClockSmallWidgetConfigurationActivity.class : ClockWidgetConfigurationActivity.class);
		return PendingIntent.getActivity(context, requestCodeCounter, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	@Nullable
	public RemoteViews createView() {
		String masterLocationId = widgetModel.getLocation().getResolvedId();
		LocationInfo info = LocationInfoCollection.geti().get(masterLocationId);
		if (info == null) {
			AppLog.error("WidgetController.createView(), info is null, locationId=" + masterLocationId + ", skipped");
			return null;
		}

		String locationText = info.formatTitle();
		WidgetItem widget = widgetModel.getWidget();
		yo.widget.clock.text.ClockWidgetController formatter = clockFormatter;
		formatter.setSettings(widget);

		MomentModel model = widgetModel.getMomentModel();
		formatter.setMoment(model);

		// Provider 6 takes the forecast mode from preferences, or 0 when preferences are missing,
		// and returns the builder's views without the clock layout below.
		if (widget.providerId == 6) {
			PreferencesHost preferencesHost = AppHost.getInstance().getPreferences();
			int forecastMode = preferencesHost != null ? preferencesHost.getForecastMode(widget.widgetId) : 0;
			forecastViews.setForecastMode(forecastMode);
			forecastViews.setForecastInfo(CellData.create(getWidgetSettings(), currentWidget));
			forecastViews.setDimmed(dimmed);
			forecastViews.setEnabled(isActive());
			return forecastViews.buildRemoteViews();
		}

		// Bold and bigView combine into four layouts; for example boldFont true and bigView true
		// ends at clock_widget_layout_145_bold.
		int layoutId = R.layout.clock_widget_layout;
		WidgetSettings settings = getWidgetSettings();
		if (settings.boldFont) {
			layoutId = R.layout.clock_widget_layout_bold;
		}
		if (bigView) {
			layoutId = R.layout.clock_widget_layout_145;
			if (settings.boldFont) {
				layoutId = R.layout.clock_widget_layout_145_bold;
			}
		}
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), layoutId);
		applyBackground(remoteView, R.id.widget_background);
		int locationViewId = R.id.location_name;
		// Below API 17 the legacy controllers fill the views; if they have not been started yet,
		// nothing is written here.
		if (Build.VERSION.SDK_INT < 17) {
			if (legacyWidget != null) {
				legacyWidget.updateViews(remoteView);
				legacyHelper.updateViews(remoteView);
			}
		} else {
			formatter.setNextAlarmText(locationText);
			ClockWidgetState formatted = clockFormatter.buildState();
			WidgetViewUtils.setVisible(remoteView, R.id.ampm, formatted.isDaylight);
			// RemoteViews invokes the named method on the view in the host process, so these views
			// must expose setTimeZone and the format setters.
			remoteView.setString(R.id.ampm, "setTimeZone", formatted.timeZoneId);
			applyTextColor(remoteView, R.id.ampm);
			remoteView.setString(R.id.clock, "setTimeZone", formatted.timeZoneId);
			applyTextColor(remoteView, R.id.clock);
			int clockTextSize = formatted.clockTextSize;
			remoteView.setTextViewTextSize(R.id.clock, TypedValue.COMPLEX_UNIT_DIP, clockTextSize);
			remoteView.setTextViewTextSize(R.id.ampm, TypedValue.COMPLEX_UNIT_DIP, formatted.ampmTextSize);
			AppLog.infoFormat("ClockWidgetController", "createView: bigView=%b, clockTextSize=%d, amPmSize=%d", bigView, clockTextSize, formatted.ampmTextSize);
			// The same pattern goes to both the 24-hour and 12-hour formats, so the date looks the
			// same whatever the system clock mode.
			remoteView.setCharSequence(R.id.date, "setFormat24Hour", formatted.datePattern);
			remoteView.setCharSequence(R.id.date, "setFormat12Hour", formatted.datePattern);
			remoteView.setString(R.id.date, "setTimeZone", formatted.timeZoneId);
			applyTextColor(remoteView, R.id.date);
			// Two location views exist; the one not chosen is hidden here, and the chosen one is
			// made visible after this block.
			if (formatted.showLocationLine) {
				locationViewId = R.id.location_name_below;
			}
			// hide the location view that is not used
			WidgetViewUtils.setVisible(remoteView, formatted.showLocationLine ? R.id.location_name : R.id.location_name_below, false);
			// The gap views are the inverse of the alarm container, so the underline box keeps its
			// spacing when no location line is shown.
			WidgetViewUtils.setVisible(remoteView, R.id.alarm_container, formatted.hasLocation);

			WidgetViewUtils.setVisible(remoteView, R.id.underline_box_top_empty_gap, !formatted.hasLocation);
			WidgetViewUtils.setVisible(remoteView, R.id.underline_box_bottom_empty_gap, !formatted.hasLocation);
			if (formatted.hasLocation) {
				setText(remoteView, R.id.alarm_time, formatted.locationName);
				WidgetViewUtils.setColorFilter(remoteView, R.id.alarm_icon, getWidgetSettings().textColor);
				Intent intent = ActivityUtil.createAlarmClockIntent();
				PendingIntent openAlarmPendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				remoteView.setOnClickPendingIntent(R.id.alarm_container, openAlarmPendingIntent);
			}
		}

		//apply showLocation
		WidgetViewUtils.setVisible(remoteView, locationViewId, true);

		setText(remoteView, locationViewId, locationText);
		MomentWeather weather = model.weather;
		String temperature = WeatherUtil.formatTemperature(weather, false);
		// A temperature of exactly "?" hides the weather icon and forces the wind text to "?".
		boolean bTemperatureVisible = !"?".equals(temperature);
		setText(remoteView, R.id.temperature, temperature);
		updateWeatherIcon(remoteView, R.id.weather_icon);
		WidgetViewUtils.setVisible(remoteView, R.id.weather_icon, bTemperatureVisible);

		String speed = WeatherUtil.formatWindSpeed(weather);
		String direction = WeatherUtil.formatShorterWindDirection(weather);
		String wind = speed;
		// For example speed "5 m/s" and direction "NW" give "5 m/s NW"; an empty direction leaves
		// the speed alone.
		if (!TextUtils.isEmpty(direction)) {
			wind = speed + " " + direction;
		}
		if (!bTemperatureVisible) {
			wind = "?";
		}
		setText(remoteView, R.id.wind, wind);

		// if buttons are visible
		if (widget != null) {
			// 0 and 8 are View.VISIBLE and View.GONE.
			remoteView.setViewVisibility(R.id.buttons_container, widget.isShowControls() ? 0 : 8);
		}

		finishView(remoteView);
		return remoteView;
	}

	@Override
	protected void onStop() {
		// unregisterReceiver throws if the receiver was never registered, so onStop must only
		// follow onStart.
		context.unregisterReceiver(screenReceiver);
		widgetModel.getMomentModel().onChange.removeListener(locationListener);
		AppHost.getInstance().getPreferences().onChange.removeListener(weatherListener);
		AppHost.getInstance().removeSettingsListener(updateListener);
		if (legacyWidget != null) {
			legacyWidget.stop();
			legacyWidget = null;
			legacyHelper.stop();
			legacyHelper = null;
		}
		// The query in onStart can return null, so there may be no cursor to release.
		if (cursor != null) {
			cursor.unregisterContentObserver(contentObserver);
			cursor.close();
			cursor = null;
		}
		contentObserver = null;
	}

	@Override
	protected void onStart() {
		// Renders once before listeners attach, so later changes only refresh an existing view.
		update();
		widgetModel.getMomentModel().onChange.add(locationListener);
		AppHost.getInstance().getPreferences().onChange.add(weatherListener);

		if (Build.VERSION.SDK_INT < 17) {
			legacyWidget = new yo.widget.ClockWidgetController(this);
			legacyHelper = new yo.widget.ClockWidgetController(this);
			legacyWidget.start();
			legacyHelper.start();
			// Size state from the last applySizes is pushed to the helper right after it starts.
			legacyHelper.setBigView(bigView);
			legacyHelper.setClockColor(heightDp);
		}

		IntentFilter screenReceiverFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		context.registerReceiver(screenReceiver, screenReceiverFilter);

		// Opens alarm instances so AlarmsObserver, posting on the app handler, hears alarm
		// changes; no observer is attached when the provider returns null.
		cursor = context.getContentResolver().query(com.android.deskclock.provider.AlarmInstance.CONTENT_URI, null, null, null, null);
		contentObserver = new AlarmsObserver(this, App.getInstance().getHandler());
		if (cursor != null) {
			cursor.registerContentObserver(contentObserver);
		}
	}

	@SuppressLint({"NewApi", "InlinedApi"})
	@Override
	protected void doUpdateRemoteViews() {
		if (AppLog.debugEnabled) AppLog.debug("ClockWidgetController.doUpdateRemoteViews(), id=" + getAppWidgetId());
		RemoteViews remoteView = createView();
		if (remoteView == null) return;

		WidgetItem widget = getWidgetSettings().getWidget(getAppWidgetId());
		// Provider 6 views already carry the builder's click intents and are pushed as they are,
		// without prepareUpdate.
		if (widget.providerId == 6) {
			AppWidgetManager.getInstance(context).updateAppWidget(getAppWidgetId(), remoteView);
			return;
		}

		remoteView.setOnClickPendingIntent(R.id.root, createClickPendingIntent());

		// time pending intent
		Intent clockIntent;
		// SHOW_ALARMS is used from API 19; older versions fall back to SET_ALARM.
		if (Build.VERSION.SDK_INT >= 19) {
			clockIntent = new Intent("android.intent.action.SHOW_ALARMS");
		} else {
			clockIntent = new Intent("android.intent.action.SET_ALARM");
		}
		// NEW_TASK is required because the activity is started from outside an activity context.
		clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent clockPendingIntent = PendingIntent.getActivity(context, 0, clockIntent, 0);
		remoteView.setOnClickPendingIntent(R.id.time, clockPendingIntent);

		// date pending intent
		Intent calendarIntent = new Intent("android.intent.action.VIEW");
		calendarIntent.setComponent(new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity"));
		// The date click is attached only when the calendar component resolves, so the tap never
		// points at a missing activity.
		if (ActivityUtil.canResolve(context, calendarIntent)) {
			PendingIntent calendarPendingIntent = PendingIntent.getActivity(context, 0, calendarIntent, 0);
			remoteView.setOnClickPendingIntent(R.id.date, calendarPendingIntent);
		}

		// configuration pending intent
		remoteView.setOnClickPendingIntent(R.id.btn_configuration, createConfigPendingIntent());

		prepareUpdate(remoteView);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		widgetManager.updateAppWidget(getAppWidgetId(), remoteView);
	}

	/**
	 * flags is used as the request code; createPendingIntent(i, true, 3) gives getActivity with
	 * request code 3 and FLAG_UPDATE_CURRENT.
	 */
	PendingIntent createPendingIntent(Intent intent, boolean pendingActivity, int flags) {
		return pendingActivity
				? PendingIntent.getActivity(getContext(), flags, intent, PendingIntent.FLAG_UPDATE_CURRENT)
				: PendingIntent.getBroadcast(getContext(), flags, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * locationId comes from the widget model rather than the location argument, and the time extra
	 * is added as GMT only when dayTime is non-zero.
	 */
	protected void putExtras(Intent intent, LocationInfo location, long dayTime) {
		location.getId();
		intent.putExtra("locationId", widgetModel.getLocation().getId());
		if (dayTime != 0)
			intent.putExtra("time", TimeUtil.formatGmt(dayTime));
		intent.putExtra("appWidgetId", widgetModel.getWidget().widgetId);
	}

	void putTimeExtras(Intent intent, long timeMs) {
		intent.putExtra("appWidgetId", widgetModel.getWidget().widgetId);
		intent.putExtra("locationId", widgetModel.getLocation().getId());
		// Unlike putExtras, the time is always added, as a date string.
		intent.putExtra("date", TimeUtil.formatDate(timeMs));
	}

	/**
	 * With openApp false this builds an APPWIDGET_UPDATE broadcast to ClockWidgetProvider tagged
	 * with target 3, which onIntentReceived recognises and forwards to forecastViews with flags as
	 * the item id.
	 */
	Intent createIntent(boolean openApp, int flags) {
		Intent intent;
		if (openApp) {
			intent = OngoingNotificationController.createLaunchIntent(context);
			intent.setAction("open");
		} else {
			intent = new Intent(getContext(), ClockWidgetProvider.class);
			intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
			intent.putExtra("extra_target_id", 3);
			intent.putExtra("extra_item_id", flags);
		}
		return intent;
	}

	@Override
	public void onCreate(Bundle options) {
		super.onCreate(options);
		// Sizes are taken from the newly supplied options, and provider 6 reloads its forecast
		// cell data from stored settings before the first update.
		applySizes(options);
		WidgetItem widgetItem = widgetModel.getWidget();
		if (widgetItem.providerId == 6) {
			widgetItem = getWidgetSettings().getWidget(getAppWidgetId());
			forecastViews.setForecastInfo(CellData.create(getWidgetSettings(), widgetItem));
		}
		update();
	}

	@Override
	public void onIntentReceived(Intent intent) {
		super.onIntentReceived(intent);
		// Intents are ignored without a widget model or while inactive; target 3 goes to the
		// forecast builder, and otherwise only intents carrying a locationId cause a redraw.
		if (widgetModel == null) {
			return;
		}
		if (!isActive()) return;
		boolean isWidgetUpdate = false;
		if (intent.hasExtra("extra_target_id")) {
			int target = intent.getIntExtra("extra_target_id", -1);
			if (target == 3) {
				isWidgetUpdate = true;
			}
		}
		if (isWidgetUpdate) {
			forecastViews.forwardIntent(intent);
			return;
		}

		String locationId = intent.getExtras().getString("locationId");
		if (locationId == null) return;

		invalidate();
	}

	/**
	 * A forced size overrides the options. Portrait uses minWidth and maxHeight, landscape
	 * maxWidth and minHeight; for example portrait with minWidth 250 and maxHeight 180 dp lays out
	 * at 250 by 180 dp, and since 180 is at least 145, bigView becomes true.
	 */
	void applySizes(Bundle options) {
		WidgetSize size = new WidgetSize(options);
		if (super.getForcedSize() != null) {
			size = super.getForcedSize();
		}
		Configuration config = context.getResources().getConfiguration();
		boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;

		int width = portrait ? size.minWidth : size.maxWidth;
		int widthPx = DensityUtil.dpToPx(context, width);
		int height = portrait ? size.maxHeight : size.minHeight;
		int heightPx = DensityUtil.dpToPx(context, height);

		getWidgetSettings().getWidget(getAppWidgetId());
		if (super.providerId == 6) {
			forecastViews.layout(widthPx, heightPx, portrait);
		} else {
			this.heightDp = heightPx;
			this.widthDp = widthPx;
			// Both sides go through the same dp-to-pixel conversion, so the test amounts to height
			// of at least 145 dp.
			this.bigView = heightDp >= DensityUtil.dpToPx(context, 145);
			if (legacyHelper != null) {
				this.legacyHelper.setBigView(this.bigView);
				this.legacyHelper.setClockColor(heightDp);
				this.legacyHelper.setClockOffset(widthDp);
			}
			if (legacyWidget != null) {
				this.legacyWidget.setBigView(bigView);
				this.legacyWidget.setClockColor(heightDp);
				this.legacyWidget.setClockOffset(widthDp);
			}

			// The formatter receives pixel sizes, the same values stored in widthDp and heightDp.
			this.clockFormatter.updateSize(widthDp, heightDp);
		}
	}
}
