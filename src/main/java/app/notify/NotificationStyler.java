/*
 * Fills a notification builder from a LocationSession. The small icon, title and text come from
 * the location's current weather, and a tap launches the app. Once location info exists, a big
 * forecast view is added, built with settings taken from the theme and the selected item. The
 * theme and selected item are plain fields read on each apply, so set them before calling it.
 */
package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import app.notify.color.ForecastRemoteViews;
import app.notify.color.ForecastSettings;
import app.runtime.App;
import yo.app.R;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;

/**
 * The look of the ongoing notification: the location and its current weather as title, text and
 * icon, the forecast days below; a tap opens the app.
 */
public class NotificationStyler {
	private final LocationSession session;
	/**
	 * Any value other than "day" takes the else branch in createSettings.
	 */
	private String theme = "default";
	private int selectedItemId;

	public NotificationStyler(LocationSession session) {
		this.session = session;
	}

	/**
	 * "day" is dark text on white; any other theme keeps the system's notification colours.
	 */
	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * The forecast day picked last.
	 */
	public void setSelectedItemId(int id) {
		selectedItemId = id;
	}

	public void apply(NotificationCompat.Builder builder) {
		Context context = App.getInstance().getContext();
		Location location = session.getLocation();
		LocationInfo info = location.getInfo();
		MomentWeather weather = location.weather.current.weather;
		int icon = new WeatherIconPicker().pickForDayTime(weather, session.getMomentModel().isNight());
		// A negative icon index is clamped to 0, so the set's base icon is used.
		builder.setSmallIcon(WidgetIconHelper.getIconForStyle("color") + Math.max(0, icon));
		// Without info, the location name becomes the title.
		builder.setContentTitle(info != null ? info.formatTitle() : location.name);
		builder.setContentText(WeatherUtil.formatTemperature(weather, false) + " " + WeatherUtil.formatDescription(weather));
		builder.setContentIntent(PendingIntent.getActivity(context, 30, OngoingNotificationController.createLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT));
		// With no info, the big forecast view is skipped and the rest of the notification stays as
		// built.
		if (info == null) return;
		ForecastRemoteViews forecast = new ForecastRemoteViews(context, location, session.getMoment(), createSettings(), new ForecastItemIntentProvider(context), null);
		forecast.setTodayIndex(selectedItemId);
		builder.setCustomBigContentView(forecast.buildRemoteViews());
	}

	private ForecastSettings createSettings() {
		ForecastSettings settings = new ForecastSettings();
		settings.forecastLayout = R.layout.notification_forecast_layout;
		settings.todayLayout = R.layout.notification_day_cell;
		settings.dayLayout = R.layout.notification_day_cell;
		settings.showTimeBar = false;
		settings.iconSet = "color";
		if ("day".equals(theme)) {
			settings.backgroundColor = Color.WHITE;
			settings.textColor = 0xff303030;
			// OR with 0xff000000 forces full alpha onto the colour constant, whatever alpha bits
			// it had.
			settings.weekendColor = 0xff000000 | ForecastRemoteViews.DEFAULT_DAY_COLOR;
		} else {
			settings.textColor = null;
			settings.weekendColor = 0xff000000 | ForecastRemoteViews.WEEKEND_DAY_COLOR;
		}
		return settings;
	}
}
