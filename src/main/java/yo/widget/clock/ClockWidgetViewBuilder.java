/*
 * Builds the clock block of a clock widget from a moment model: it picks a layout for the current
 * size, colors the background, fills in time, date, location, temperature and weather icon, and
 * attaches tap actions. updateSize and the setters must run before buildRemoteViews, which reads
 * forecastParams and the size. On API levels below 17 the time and date are formatted here as
 * text; on newer levels the view gets a time zone id and a date pattern instead.
 */
package yo.widget.clock;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.Signal;
import app.locale.DateSymbols;
import app.locale.RsLocale;
import app.units.UnitManager;
import app.units.UnitNames;
import app.ui.widget.DensityUtil;
import app.ui.widget.DimensionUtils;

import java.util.Locale;

import rs.lib.time.DateFormatUtil;
import rs.lib.time.Moment;
import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;
import rs.lib.time.TimeZoneUtil;
import rs.lib.util.ActivityUtil;
import rs.lib.util.GeneralUtils;

import yo.app.R;
import yo.host.AppHost;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.model.weather.model.part.WindDirection;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.PendingIntentBuilder;
import yo.widget.PreviewWidget;
import yo.widget.WidgetIconHelper;
import yo.widget.clock.remote.ClockSmallWidget;
import yo.widget.forecast.cell.BaseCell;
import yo.widget.forecast.cell.CellData;
import yo.widget.forecast.cell.style.ForecastStyles.ForecastStyle;

public class ClockWidgetViewBuilder {
    private boolean dimmed;
    private final Moment moment;
    private final Location location;
    private final MomentModel model;
    private CellData forecastParams;
    private int widgetWidth;
    private int height;
    private Context context;
    private PendingIntentBuilder primaryAction;
    private PendingIntentBuilder secondaryAction;
    public Signal changed = new Signal();
    public int backgroundOverride = 0;
    public ForecastStyle forecastStyle;
    private final boolean legacyApi;
    private ClockTimer legacyHelper;
    private ClockWidgetState legacyState;

    private String getDatePattern() {
        StringBuilder result = new StringBuilder();

        String platformPattern;
        // Below API level 18 a fixed weekday-day-month pattern is used; newer levels ask the
        // platform for the locale's best order of weekday, month and day.
        if (Build.VERSION.SDK_INT < 18) {
            platformPattern = "EE dd MMM";
        } else {
            platformPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EE MMMM dd");
        }
        result.append(platformPattern);

        return result.toString();
    }

    public ClockWidgetViewBuilder(MomentModel momentModel) {
        this.context = App.getInstance().getContext();
        this.model = momentModel;
        this.moment = momentModel.moment;
        this.location = momentModel.location;
        // Decided once at construction; it switches buildRemoteViews between formatted text and
        // time-zone-based rendering.
        legacyApi = Build.VERSION.SDK_INT < 17;
        if (legacyApi) {
            legacyHelper = new ClockTimer();
            legacyState = new ClockWidgetState();
        }
    }

    public void updateSize(int w, int h, boolean animate) {
        widgetWidth = w;
        height = h;
        // canShowForecast compares the pixel height, converted to dp, against the big height in
        // dp.
        extraHeight = canShowForecast(height) ? getBigHeight() : 32;
    }

    private int extraHeight;

    public BaseCell buildRemoteViews() {
        ClockSmallWidget view = new ClockSmallWidget();
        // The hidden flag selects the bold layout variants, and the forecast-capable size selects
        // the _58 variants, so four layouts are possible.
        int layout = forecastParams.hidden ? R.layout.clock_small_widget_layout_bold : R.layout.clock_small_widget_layout;
        if (canShowForecast(height)) {
            layout = R.layout.clock_small_widget_layout_58;
            if (forecastParams.hidden) layout = R.layout.clock_small_widget_layout_58_bold;
        }
        view.setLayout(layout);
        int backgroundRes = forecastParams.bold ? R.drawable.small_widget_background : R.drawable.small_widget_square_background;
        // A positive override set by ClockSmallRemoteViewsBuilder replaces the background chosen
        // from the bold flag.
        view.backgroundRes = backgroundOverride > 0 ? backgroundOverride : backgroundRes;

        String locationId = location.getResolvedId();
        String selectedId = AppHost.getInstance().getModel().getLocationManager().getSelectedId();
        String homeId = AppHost.getInstance().getModel().getLocationManager().resolveHomeId();
        boolean isSelected = GeneralUtils.equalsNullSafe(locationId, selectedId);
        boolean isHome = GeneralUtils.equalsNullSafe(locationId, homeId);
        // The location is highlighted when it is the selected one but not home; the highlight sets
        // a fixed alpha of 0.8 and a fixed color.
        boolean highlightLocation = isSelected && !isHome;
        float alpha = forecastParams.value;
        int backgroundColor = forecastParams.dayNumber;
        if (highlightLocation) {
            alpha = .8f;
            backgroundColor = -15630671;
        }
        view.backgroundColor = backgroundColor;
        view.alpha = alpha;
        // A forecast style wins over both the cell colors and the highlight, because it is applied
        // last.
        if (forecastStyle != null) {
            view.backgroundColor = forecastStyle.backgroundColor;
            view.alpha = forecastStyle.alpha;
        }

        view.textColor = forecastParams.detail;
        if (legacyApi) {
            TimeFormatter formatter = App.getInstance().getTimeFormatter();
            // The local time is read once, so the time and the AM/PM text agree; an empty AM/PM
            // string hides that part.
            long moment = this.moment.getLocalTimeMs();

            view.setClockText(formatter.formatTime(moment, false, false));
            String ampm = formatter.formatAmPm(moment);
            view.showAmPm = !TextUtils.isEmpty(ampm);
            view.setAmPmText(ampm);

            long t = this.moment.getLocalTimeMs();
            // Day of week is taken as 1-based, hence the minus one when indexing the weekday
            // names.
            String weekDay = DateSymbols.getShortestWeekdays().get(TimeUtil.getDayOfWeek(t) - 1);
            String day = "" + TimeUtil.getDayOfMonth(t);
            int monthIndex = TimeUtil.getMonth(t);
            String month = DateSymbols.getShortMonths().get(monthIndex);
            String date = DateFormatUtil.format(weekDay, month, day, RsLocale.languageOf(RsLocale.getLocale()));
            view.setDateText(date);
        } else {
            // The zone offset in hours is adjusted by the offset minutes divided by 60, so 90
            // minutes adds 1.5 hours before conversion to a zone id.
            String tz = TimeZoneUtil.toTimeZoneId(moment.getTimeZone() + TimeZoneUtil.getOffsetMinutes() / 60f);
            view.setTimeZoneId(tz);
            view.setDateFormat(getDatePattern());
        }

        LocationInfo li = LocationInfoCollection.geti().get(locationId);
        if (li == null) {
            AppLog.error("WidgetController.updateRemoteViews(), info is null, locationId=" + locationId + ", skipped");
            // Without location info there is nothing to title the widget, so no view is returned
            // and callers get null.
            return null;
        }
        view.locationName = li.formatTitle();

        MomentWeather w = model.weather;
        view.setTemperatureText(WeatherUtil.formatTemperature(w, false));

        // The icon is shown only for present, unexpired weather; otherwise it stays invisible but
        // keeps its space.
        int iconVisibility = w.have && !w.isExpired() ? View.VISIBLE : View.INVISIBLE;
        view.setWeatherIconVisible(iconVisibility == View.VISIBLE);
        view.setWeatherIconName(forecastParams.label);
        if (iconVisibility == View.VISIBLE) {
            boolean night = model.isNight();
            int iconIndex = getWeatherIcon(w, night);
            // The icon resource is the style's base resource plus the picked icon index, so
            // indices must line up with the resource order.
            view.weatherIconRes = WidgetIconHelper.getIconForStyle(forecastParams.label) + iconIndex;
        }
        if (w.have && !w.isExpired()) {
            formatWind(w);
        }

        view.setButtonsVisible(forecastParams.nightMode);
        // When dimmed the refresh tint alpha drops from 255 to 51.
        view.setRefreshTint(dimmed ? 51 : 255);
        // Tap actions are attached only for an enabled, undimmed widget.
        if (!dimmed && isEnabled()) {
            view.setRootIntent(PreviewWidget.createPreviewIntent(context, forecastParams.weatherId, location.getId(), 6));
            Intent intent = ActivityUtil.createAlarmClockIntent();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            view.setTimeIntent(pendingIntent);
            intent = new Intent(Intent.ACTION_VIEW);
            ComponentName calendarComponent = new ComponentName("com.google.android.calendar", "com.android.calendar.LaunchActivity");
            intent.setComponent(calendarComponent);
            boolean hasCalendar = ActivityUtil.canResolve(context, intent);

            // The date tap action is set only if the calendar activity resolves on this device.
            if (hasCalendar) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                view.setDateIntent(pendingIntent);
            }
            // Configuration and refresh actions come from builders supplied by the owner; a null
            // builder leaves that button without an action.
            if (this.primaryAction != null) {
                view.setConfigurationIntent(this.primaryAction.build());
            }
            if (this.secondaryAction != null) {
                view.setRefreshIntent(this.secondaryAction.build());
            }
        }
        return view;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Needs API level 16 or higher, a height in dp of at least the big height, and a width of 300
     * dp, or 300 dp minus the config button width when nightMode is false; with a 48 dp button
     * that is 252 dp.
     */
    private boolean canShowForecast(int h) {
        if (Build.VERSION.SDK_INT < 16) return false;
        int bigHeight = getBigHeight();
        boolean isBigVersion = DensityUtil.pxToDp(context, h) >= bigHeight;
        if (!isBigVersion) return false;
        int defaultMinimalWidth = 300;
        int minimalWidth = forecastParams.nightMode ? defaultMinimalWidth : defaultMinimalWidth - DimensionUtils.pxToDp(context.getResources(), R.dimen.widget_config_button_touch_width);
        boolean isSpacious = DensityUtil.pxToDp(context, widgetWidth) >= minimalWidth;
        return isSpacious;
    }

    public int getBigHeight() {
        return DimensionUtils.pxToDp(context.getResources(), R.dimen.small_clock_widget_min_big_height);
    }

    /**
     * Returns null when the speed is unknown; otherwise text such as speed, then a gust range like
     * 5-8 when gusts differ by more than 0.01, then the unit label, then Variable or the direction
     * in parentheses.
     */
    protected String formatWind(MomentWeather w) {
        Wind wind = w.wind;
        float windSpeed = wind.speed.getValue();
        if (Float.isNaN(windSpeed)) {
            return null;
        }
        String speedText = UnitManager.getInstance().formatValue("wind_speed",
                Math.abs(windSpeed), false);
        float gustSpeed = wind.gustsSpeed.getValue();
        boolean gustPresent = !Float.isNaN(gustSpeed);
        gustPresent = gustPresent && Math.abs(Math.abs(windSpeed) - Math.abs(gustSpeed)) > 0.01;
        String string = speedText;
        if (gustPresent) {
            string = string + "-" + UnitManager.getInstance().formatValue("wind_speed", Math.abs(gustSpeed), false);
        }
        string = string + " " + UnitNames.getUnitLabel(UnitManager.getInstance().getCurrentSystem().getUnit("wind_speed"));
        WindDirection dir = wind.direction;
        if (dir.variable) {
            return string + " " + RsLocale.translate("Variable");
        } else {
            float windDir = dir.getValue();
            if (!Float.isNaN(windDir)) {
                return string + " (" + WeatherUtil.formatWindDirection(windDir, true, false) + ")";
            }
        }
        return string;
    }

    /**
     * A new picker per call chooses the day or night icon index for the weather.
     */
    private int getWeatherIcon(MomentWeather w, boolean night) {
        WeatherIconPicker weatherIconPicker = new WeatherIconPicker();
        return weatherIconPicker.pickForDayTime(w, night);
    }

    public void setPrimaryAction(PendingIntentBuilder primaryAction) {
        this.primaryAction = primaryAction;
    }

    private boolean enabled;

    public void setForecastParams(CellData forecastParams) {
        this.forecastParams = forecastParams;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    public void setSecondaryAction(PendingIntentBuilder secondaryAction) {
        this.secondaryAction = secondaryAction;
    }
}
