/*
 * Keeps an ongoing weather notification in sync with a LocationSession for the service that owns
 * it. start() creates the session, registers ForecastItemReceiver and the change listeners, and
 * sets up weather auto-update. It then builds the notification and moves the service to the
 * foreground with it; stop() undoes those steps. Every change event, and every forecast-item
 * broadcast passed through handleIntent, leads to buildNotification(), which styles a builder from
 * the session and selectedItemId and posts it under id 30. A broadcast can move the session's
 * moment away from live, and the refresh timer later brings it back.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.runtime.event.EventListener;
import app.locale.RsLocale;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.Timer;

import yo.activity.MainProxyActivity;
import yo.host.AdsManager;
import yo.host.AppHost;
import yo.host.service.OngoingNotificationService;
import yo.host.storage.NotificationOptions;
import yo.host.storage.Options;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherUpdater;

public class OngoingNotificationController {
	private OngoingNotificationService service;
	private ForecastItemReceiver receiver;
	/**
	 * Non-null exactly between start() and stop(); start() uses it to refuse a second start.
	 */
	LocationSession session;

	/**
	 * Created lazily on API 26+ by the first buildNotification call and reused after that.
	 */
	private NotificationChannel channel;
	private Notification notification;
	/**
	 * The three listeners are kept in fields so stop() can remove the same instances that start()
	 * added; each one rebuilds and reposts the notification.
	 */
	private EventListener hostChangeListener = (e) -> updateNotification();
	private EventListener settingsListener = (e) -> updateNotification();
	private EventListener momentChangeListener = (e) -> updateNotification();

	private Timer refreshTimer;


	// returns the moment to live time once the refresh timer fires
	private final EventListener timerListener = (e) -> {
		Moment moment = session.getMoment();
		moment.setLive();
		moment.apply();
	};

	private boolean started = false;
	/**
	 * Item chosen by the last forecast-item broadcast; handed to NotificationStyler on every
	 * build.
	 */
	int selectedItemId = 0;

	public OngoingNotificationController(OngoingNotificationService service) {
		this.service = service;
	}

	/**
	 * @throws OngoingNotificationController.NotificationBuildException if the notification builder fails
	 */
	@Nullable
	final Notification buildNotification() throws NotificationBuildException {
		if (App.isUnitTest) return null;

		long t0 = System.currentTimeMillis();

		Context context = App.getInstance().getContext();

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "prima");

		// Priority follows the temperature option: enabled gives PRIORITY_HIGH, disabled gives
		// PRIORITY_MIN. It is only set on API 16 and above.
		int priority = NotificationOptions.isTemperatureEnabled() ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_MIN;
		
		if (Build.VERSION.SDK_INT >= 16) builder.setPriority(priority);

		builder.setCategory(NotificationCompat.CATEGORY_STATUS);

		int visibility = NotificationCompat.VISIBILITY_PUBLIC;
		// The notification is hidden from the lock screen only when the lock-screen option is off
		// and the API is 21 or higher; otherwise it stays public.
		if (!NotificationOptions.isLockScreenEnabled() && Build.VERSION.SDK_INT >= 21) visibility = NotificationCompat.VISIBILITY_SECRET;
		builder.setVisibility(visibility);

		NotificationStyler styler = new NotificationStyler(session);
		styler.setTheme(NotificationOptions.getTheme());
		styler.setSelectedItemId(this.selectedItemId);

		// The styler fills the content from the session, so this call needs start() to have
		// created it; every caller runs only after start().
		styler.apply(builder);

		builder.setAutoCancel(false);
		builder.setOnlyAlertOnce(false);
		// Ongoing and not auto-cancelled, so the user cannot swipe the notification away or
		// dismiss it by tapping.
		builder.setOngoing(true);

		if (Build.VERSION.SDK_INT >= 26) {
			// The channel id "prima" must match the id given to the builder. The channel is
			// created once with low importance, and its title and description are translated at
			// that moment.
			if (this.channel == null) {
				String title = RsLocale.translate("Weather");
				String message = RsLocale.translate("Watch weather with pleasure");
				this.channel = new NotificationChannel("prima", title, NotificationManager.IMPORTANCE_LOW);
				this.channel.setDescription(message);
				notificationManager.createNotificationChannel(this.channel);
			}
			builder.setChannelId("prima");
		}
		Notification un;
		try {
			un = builder.build();
		} catch (NullPointerException e) {
			throw new NotificationBuildException();
		}
		applyMiuiIcon(un);

		if (AppLog.debugEnabled) AppLog.debugFormat("OngoingNotificationController",
				"updateNotification: finished in %d ms", System.currentTimeMillis() - t0);
		t0 = System.currentTimeMillis();

		// Posting under id 30 replaces the previous notification; startForeground uses the same id
		// and stop() cancels it.
		notificationManager.notify(30, un);

		if (AppLog.debugEnabled) AppLog.debugFormat("OngoingNotificationController",
				"notificationManager.notify() finished in %d ms", System.currentTimeMillis() - t0);
		return un;
	}

	public void start() {
		if (App.isUnitTest) {
			return;
		}
		// start() cannot be repeated without stop() in between, because a non-null session means
		// the controller is already running.
		if (this.session != null) throw new RuntimeException("OngoingNotificationController already started");
		session = new LocationSession();
		Context context = App.getInstance().getContext();
		Location location = session.getLocation();
		LocationWeather weather = location.weather;
		CurrentWeather current = weather.current;
		ForecastWeather forecast = weather.forecast;
		MomentModel momentModel = session.getMomentModel();
		receiver = new ForecastItemReceiver();
		// On API 33+ the receiver must declare whether it is exported. It is registered as not
		// exported, so only broadcasts from inside the app with this action reach handleIntent.
		if (Build.VERSION.SDK_INT >= 33) {
			context.getApplicationContext().registerReceiver(receiver, new IntentFilter("yo.notification.ACTION_FORECAST_ITEM_SELECTED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.getApplicationContext().registerReceiver(receiver, new IntentFilter("yo.notification.ACTION_FORECAST_ITEM_SELECTED"));
		}
		momentModel.onChange.add(this.momentChangeListener);
		// The location is renamed and given the home id before weather loading, so the cache reads
		// below use Location.ID_HOME.
		location.name = "Notification";
		location.setId(Location.ID_HOME);

		AdsManager adsManager = AppHost.getInstance().getAdsManager();
		boolean isActivity = ActivityUtil.isActive;
		boolean autoUpdate = false;
		// Cached weather is reloaded only while an activity is active and the remote flag is on.
		boolean scheduleDownloads = isActivity && adsManager.getBoolean("schedule_downloads_when_foreground_service_2");
		if (!AppLog.offline) {
			if (scheduleDownloads) {
				LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
				locationManager.updateWeatherFromCache(location.getId(), "current");
				locationManager.updateWeatherFromCache(location.getId(), "forecast");
			}
			// Auto-update is turned on when the ads manager is ready or the flag is off; with the
			// flag on and the manager not ready it stays off. In offline mode this whole block is
			// skipped and auto-update is left as it was.
			if (adsManager.isReady() || !adsManager.getBoolean("schedule_downloads_when_foreground_service_2")) {
				autoUpdate = true;
			}

			WeatherUpdater updater = current.getAutoUpdater();
			updater.setServerRetryIntervals(WeatherUpdater.LONG_CURRENT_RETRY_INTERVALS);
			// Both updaters run in background mode with the long retry intervals.
			updater.background = true;
			current.setAutoUpdate(autoUpdate);

			updater = forecast.getAutoUpdater();
			updater.background = true;
			updater.setServerRetryIntervals(WeatherUpdater.LONG_FORECAST_RETRY_INTERVALS);
			forecast.setAutoUpdate(autoUpdate);
		}

		// If the build fails, the error is logged and startForeground is skipped.
		try {
			this.notification = buildNotification();
			AppLog.debug("OngoingNotificationController, Before myService.startForeground()");
			this.service.startForeground(30, this.notification);
		} catch (NotificationBuildException e) {
			AppLog.logException(e);
		}

		// The timer is only created here. handleIntent starts it when a non-live moment is
		// selected.
		refreshTimer = new Timer(60 * 5 * 1000, 1);
		refreshTimer.dispatcher.add(this.timerListener);

		// From here on, changes to options and to the ads manager rebuild the notification.
		Options.getInstance().onChange.add(this.hostChangeListener);
		adsManager.onChange.add(this.settingsListener);
	}

	public void stop() {
		// Must only follow start(), because session, receiver and refreshTimer are all used
		// without null checks. The steps undo start(), beginning with cancelling notification id
		// 30.
		Context context = App.getInstance().getContext();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(30);
		notification = null;

		LocationWeather weather = session.getLocation().weather;
		CurrentWeather current = weather.current;
		ForecastWeather forecast = weather.forecast;

		session.getMomentModel().onChange.remove(this.momentChangeListener);

		current.setAutoUpdate(false);
		forecast.setAutoUpdate(false);
		session.dispose();
		session = null;

		// The receiver was registered on the application context, so it is unregistered there too.
		context.getApplicationContext().unregisterReceiver(receiver);
		receiver = null;

		Options.getInstance().onChange.remove(this.hostChangeListener);
		AppHost.getInstance().getAdsManager().onChange.remove(this.settingsListener);

		// The timer must stop before it can fire again, because timerListener would use the
		// session, which is now null.
		refreshTimer.dispatcher.remove(timerListener);
		refreshTimer.stop();
		refreshTimer = null;
	}

	private void applyMiuiIcon(Notification un) {
		// When the DeviceConfig flag is set, this reads the notification's declared
		// extraNotification field by reflection and calls setCustomizedIcon(true) on it through
		// the class loaded by name. Any reflection failure is swallowed, and the notification is
		// still posted.
		if (DeviceConfig.isXiaomi) {
			try {
				Field field = un.getClass().getDeclaredField("extraNotification");
				Object extraNotification = field.get(un);
				Method method = Class.forName("android.app.MiuiNotification").getMethod("setCustomizedIcon", boolean.class);
				method.invoke(extraNotification, true);
			} catch (Exception e) {
				// ignore
			}

		}
	}

	/**
	 * Build failures are logged, so an event handler never throws.
	 */
	private void updateNotification() {
		try {
			this.notification = buildNotification();
		} catch (NotificationBuildException e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Handles the forecast-item broadcast, which is ignored unless its extras hold locationId. A
	 * non-zero parsed date takes precedence over time; otherwise a non-zero time is used; with
	 * neither, the moment returns to live.
	 */
	private void handleIntent(Intent intent) {
		long t0 = System.currentTimeMillis();
		Bundle bundle = intent.getExtras();
		String landscapeId = bundle.getString("locationId");
		if (landscapeId == null) return;

		long day = TimeUtil.parseDate(bundle.getString("date"));
		long time = TimeUtil.parseGmt(bundle.getString("time"));

		Moment momentModel = session.getMoment();
		if (day != 0L) {
			// Example: a date on the moment's current local day calls setLocalDay only when the
			// day part is not "day"; a date on any other day always calls it.
			if (TimeUtil.getDayDelta(momentModel.getLocalTimeMs(), day) != 0L || !"day".equals(momentModel.getDayPart())) {
				momentModel.setLocalDay(day);
			}
		} else if (time != 0L) {
			if (momentModel.getLocalTimeMs() != time) {
				momentModel.setLocalTimeMs(time);
			}
		} else if (!momentModel.isLive()) {
			momentModel.setLive();
		}

		// Without extra_item_id the method returns before apply(), before the timer is touched and
		// before the rebuild.
		if (!intent.hasExtra("extra_item_id")) {
			AppLog.info("OngoingNotificationController", "onIntent: selected item id missing");
			return;
		}

		selectedItemId = intent.getExtras().getInt("extra_item_id");
		momentModel.apply();

		if (AppLog.debugEnabled) AppLog.debugFormat("OngoingNotificationController",
				"onIntent: finished in %d ms", System.currentTimeMillis() - t0);
		// A non-live moment restarts the timer, so it fires a full interval after this selection;
		// a live moment stops a running timer.
		if (!momentModel.isLive()) {
			refreshTimer.stop();
			refreshTimer.start();
		} else if (refreshTimer.isRunning()) {
			refreshTimer.stop();
		}
		try {
			// buildNotification also posts the notification, so the new selection shows at once.
			buildNotification();
		} catch (NotificationBuildException e) {
			AppLog.logException(e);
		}
	}

	private void logFormatted(String format, Object... args) {
		AppLog.debug("OngoingNotificationController::" + String.format(format, args));
	}

	/**
	 * Checked exception that only this class can create, through its private no-argument
	 * constructor.
	 */
	class NotificationBuildException extends Exception {
		private NotificationBuildException() {
		}
	}

	/**
	 * Opens MainProxyActivity and reuses an existing instance at the top of the task instead of
	 * stacking a new one, through CLEAR_TOP combined with SINGLE_TOP.
	 */
	public static Intent createLaunchIntent(Context context) {
		Intent intent = new Intent(context, MainProxyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Adds the locationId, date and time extras that handleIntent reads; day and time stay as
	 * strings until TimeUtil parses them there.
	 */
	public static Intent createIntent(Context context, String landscapeId, String day, String time) {
		Intent intent = OngoingNotificationController.createLaunchIntent(context);
		intent.putExtra("locationId", landscapeId);
		intent.putExtra("date", day);
		intent.putExtra("time", time);
		return intent;
	}

	/**
	 * Forwards every broadcast matching the registered action to handleIntent on the enclosing
	 * controller.
	 */
	private class ForecastItemReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			OngoingNotificationController.this.logFormatted("onReceive: intent=%s", intent);
			OngoingNotificationController.this.handleIntent(intent);
		}
	}
}
