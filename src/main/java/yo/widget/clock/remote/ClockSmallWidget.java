/*
 * Builds the RemoteViews for a small clock widget cell from values stored beforehand through
 * setters and public fields. Callers fill in the texts, flags, time zone and pending intents, then
 * call getRemoteViews, which inflates the layout, tints the background, applies text colors and
 * visibility, and binds click handlers. Every text view goes through setTextAndColor, so each one
 * gets the opaque text color. Optional lines are hidden with GONE when empty. The date format and
 * time zone are sent as calls by method name to the views under the date, am/pm and clock ids, so
 * those views must have methods with those names.
 */
package yo.widget.clock.remote;

import android.app.PendingIntent;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.WidgetIconHelper;
import yo.widget.forecast.cell.BaseCell;
import yo.widget.remote.WidgetViewUtils;

public class ClockSmallWidget extends BaseCell {
	private String dateFormat;
	private String dateText;
	public boolean showAmPm;
	private String amPmText;
	private String clockText;
	public String locationName;

	@DrawableRes
	public int weatherIconRes;
	private String weatherIconName;
	private boolean buttonsVisible;
	private boolean weatherIconVisible;
	private PendingIntent rootIntent;
	private PendingIntent timeIntent;
	private PendingIntent dateIntent;
	private PendingIntent configurationIntent;
	private PendingIntent refreshIntent;
	private int refreshTint;
	private String timeZoneId;
	public String windText;
	public String detailText;
	public String subtitleText;
	public String titleText;
	private String temperatureText;

	/**
	 * Starts the public text fields as empty strings, so setOptionalText hides the location and
	 * wind lines until a caller fills them in.
	 */
	public ClockSmallWidget() {
		setLayout(R.layout.clock_small_widget_layout);
		titleText = "";
		subtitleText = "";
		locationName = "";
		detailText = "";
		windText = "";
	}

	@Override
	public RemoteViews getRemoteViews() {
		RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		views.setImageViewResource(R.id.widget_background, backgroundRes);
		// Scales alpha by 255 and truncates it, so 0.5 becomes 127.
		WidgetViewUtils.setAlpha(views, R.id.widget_background, (int) (alpha * 255));
		// OR-ing in 0xff000000 makes the color fully opaque, so 0x336699 becomes 0xff336699. Any
		// transparency comes only from the alpha set above.
		WidgetViewUtils.setColorFilter(views, R.id.widget_background, 0xff000000 | backgroundColor);

		setTextAndColor(views, R.id.clock, clockText);
		// GONE removes the am/pm view from the layout, so it takes no space when the clock is in
		// 24-hour style.
		views.setViewVisibility(R.id.ampm, showAmPm ? View.VISIBLE : View.GONE);
		setTextAndColor(views, R.id.ampm, amPmText);
		setTextAndColor(views, R.id.date, dateText);
		// The same pattern is set for both the 12-hour and 24-hour formats, so the date looks the
		// same whatever the device clock setting is. An empty or null pattern leaves the layout's
		// own format in place.
		if (!TextUtils.isEmpty(dateFormat)) {
			views.setCharSequence(R.id.date, "setFormat24Hour", dateFormat);
			views.setCharSequence(R.id.date, "setFormat12Hour", dateFormat);
		}

		// An empty or null id skips these calls and leaves the views on their existing zone.
		if (!TextUtils.isEmpty(timeZoneId)) {
			views.setString(R.id.date, "setTimeZone", timeZoneId);
			views.setString(R.id.ampm, "setTimeZone", timeZoneId);
			views.setString(R.id.clock, "setTimeZone", timeZoneId);
		}

		setOptionalText(views, R.id.location_name, locationName);
		setOptionalText(views, R.id.wind, windText);
		setTextAndColor(views, R.id.temperature, temperatureText);

		// INVISIBLE keeps the icon's space, so the layout does not shift when the icon is hidden.
		// The buttons below use GONE instead.
		views.setViewVisibility(R.id.weather_icon, weatherIconVisible ? View.VISIBLE : View.INVISIBLE);
		if (weatherIconVisible) {
			WidgetIconHelper.applyIconStyle(views, R.id.weather_icon, weatherIconName, weatherIconRes);
		}

		views.setViewVisibility(R.id.buttons_container, buttonsVisible ? View.VISIBLE : View.GONE);
		WidgetViewUtils.setColorFilter(views, R.id.iv_configuration, textColor);
		WidgetViewUtils.setColorFilter(views, R.id.iv_refresh, textColor);
		// refreshTint is applied as an alpha value for the refresh icon, not as a color.
		WidgetViewUtils.setAlpha(views, R.id.iv_refresh, refreshTint);

		// Root, configuration and refresh handlers are always bound. The time and date handlers
		// are bound only when an intent was set.
		views.setOnClickPendingIntent(R.id.root, rootIntent);
		if (timeIntent != null) {
			views.setOnClickPendingIntent(R.id.time, timeIntent);
		}
		if (dateIntent != null) {
			views.setOnClickPendingIntent(R.id.date, dateIntent);
		}
		views.setOnClickPendingIntent(R.id.btn_configuration, configurationIntent);
		views.setOnClickPendingIntent(R.id.btn_refresh, refreshIntent);

		return views;
	}

	/**
	 * A null or empty text hides the view with GONE and skips writing text, so the view takes no
	 * space.
	 */
	private void setOptionalText(RemoteViews views, int resId, String text) {
		boolean textVisible = !TextUtils.isEmpty(text);
		views.setViewVisibility(resId, textVisible ? View.VISIBLE : View.GONE);
		if (textVisible) {
			setTextAndColor(views, resId, text);
		}
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setTemperatureText(String temperatureText) {
		this.temperatureText = temperatureText;
	}

	public void setClockText(String clockText) {
		this.clockText = clockText;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public void setWeatherIconName(String weatherIconName) {
		this.weatherIconName = weatherIconName;
	}

	public void setRefreshIntent(PendingIntent refreshIntent) {
		this.refreshIntent = refreshIntent;
	}

	public void setRootIntent(PendingIntent rootIntent) {
		this.rootIntent = rootIntent;
	}

	public void setTimeIntent(PendingIntent timeIntent) {
		this.timeIntent = timeIntent;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}

	public void setWeatherIconVisible(boolean weatherIconVisible) {
		this.weatherIconVisible = weatherIconVisible;
	}

	public void setDateIntent(PendingIntent dateIntent) {
		this.dateIntent = dateIntent;
	}

	public void setRefreshTint(int refreshTint) {
		this.refreshTint = refreshTint;
	}

	/**
	 * A null text keeps whatever text the view already has, but the opaque text color is always
	 * applied.
	 */
	private void setTextAndColor(RemoteViews views, @IdRes int viewId, String text) {
		if (text != null) {
			views.setTextViewText(viewId, text);
		}
		views.setTextColor(viewId, 0xff000000 | textColor);
	}

	public void setAmPmText(String amPmText) {
		this.amPmText = amPmText;
	}

	public void setConfigurationIntent(PendingIntent configurationIntent) {
		this.configurationIntent = configurationIntent;
	}

	public void setButtonsVisible(boolean buttonsVisible) {
		this.buttonsVisible = buttonsVisible;
	}
}
