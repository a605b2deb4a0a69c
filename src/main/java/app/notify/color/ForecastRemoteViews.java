/*
 * Builds the RemoteViews tree for a row of forecast day cells. Each build inflates the settings'
 * forecast layout and adds one cell per visible day to forecast_row1, then an optional extra cell
 * and, through buildWithTimeBar, an optional time bar. The first cell shows current weather or a
 * "Today" header; later cells show the forecast at 15:00 local time on their day. The setters are
 * read during a build, so they must be called before buildRemoteViews. dayCellViews holds the
 * cells only during a build, so that applyEdgeShadows can reach the neighbours of today's cell.
 */
package app.notify.color;

import android.app.PendingIntent;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import app.units.UnitManager;
import app.runtime.AppLog;
import app.locale.RsLocale;
import app.ui.widget.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;

import yo.app.R;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.model.yodata.YoNumber;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;
import yo.widget.forecast.ForecastConfig;
import yo.widget.forecast.PendingIntentProvider;
import yo.widget.forecast.RemoteViewsDecorator;
import yo.widget.remote.WidgetViewUtils;

public class ForecastRemoteViews {
    public static int DEFAULT_DAY_COLOR = 0xf7665e;
    public static int WEEKEND_DAY_COLOR = 0xfdc5c1;
    private List<RemoteViews> dayCellViews;
    private final Context context;
    private Location location;
    private Moment moment;
    /**
     * Used as the cell count unless forcedDayCount is positive.
     */
    private int dayCount = 5;
    /**
     * Recomputed by every build; applyCellBackground compares against it to find the last cell
     * when picking a rounded corner.
     */
    private int visibleDayCount;
    private boolean clickable = true;
    private PendingIntentProvider intentFactory;
    private ForecastSettings settings;
    private boolean hideTemperature = false;
    private ForecastTimeBarView timeBar;
    private int cellMinTime;
    private RemoteViewsDecorator decorator;
    /**
     * Index of the highlighted cell, or -1 for none; it only takes effect when
     * settings.showTimeBar is on.
     */
    private int todayIndex = -1;
    /**
     * Zero means there is no extra cell after the day cells (see hasSecondRow).
     */
    @LayoutRes
    private int secondRowLayout;
    private int forcedDayCount = -1;
    /**
     * True colours each cell by its weather through applyDayBackground; false uses the settings
     * colour and alpha through applyCellBackground.
     */
    private boolean useCellBackground;
    /**
     * Number of cells added by the latest build; applyEdgeShadows uses it to detect when today is
     * the last cell.
     */
    private int cellCount;

    public ForecastRemoteViews(Context context, Location location, Moment moment, ForecastSettings settings, @NonNull PendingIntentProvider intentFactory, ForecastConfig forecastConfig) {
        this.context = context;
        this.location = location;
        this.moment = moment;
        this.settings = settings;
        this.intentFactory = intentFactory;
        // Created once and reused by every build; addTimeBar refreshes it against the RemoteViews
        // being built.
        this.timeBar = new ForecastTimeBarView(context, moment, location, settings, forecastConfig);
    }

    /**
     * Any positive forced count is used as the day count; zero or negative (the initial -1) keeps
     * dayCount.
     */
    private int computeDayCount() {
        if (this.forcedDayCount <= 0) {
            return this.dayCount;
        }
        return this.forcedDayCount;
    }

    /**
     * Casts shadows onto the cells beside today's cell. When today is first, only the right
     * neighbour gets left shadows; when last, only the left neighbour gets right shadows;
     * otherwise both get them. For example, todayIndex 2 of 5 cells shades cell 1 on its right and
     * cell 3 on its left. In a non-empty row, -1 matches no branch. Must run while dayCellViews is
     * still filled.
     */
    private void applyEdgeShadows() {
        if (this.todayIndex == 0) {
            // left edge
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex + 1), R.id.left_shadow, R.drawable.day_cell_left_shadow);
            // top shadow
            this.dayCellViews.get(this.todayIndex + 1).setViewVisibility(R.id.top_left_shadow, View.VISIBLE);
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex + 1), R.id.top_left_shadow, R.drawable.day_cell_top_left_shadow);
        } else if (this.todayIndex == this.cellCount - 1) {
            // right edge
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex - 1), R.id.right_shadow, R.drawable.day_cell_right_shadow);
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex - 1), R.id.top_right_shadow, R.drawable.day_cell_top_right_shadow);
            this.dayCellViews.get(this.todayIndex - 1).setViewVisibility(R.id.top_right_shadow, View.VISIBLE);
        } else if (this.todayIndex > 0) {
            // middle
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex - 1), R.id.right_shadow, R.drawable.day_cell_right_shadow);
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex + 1), R.id.left_shadow, R.drawable.day_cell_left_shadow);
            // top shadow
            this.dayCellViews.get(this.todayIndex + 1).setViewVisibility(R.id.top_left_shadow, View.VISIBLE);
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex + 1), R.id.top_left_shadow, R.drawable.day_cell_top_left_shadow);
            WidgetViewUtils.setImageResource(this.dayCellViews.get(this.todayIndex - 1), R.id.top_right_shadow, R.drawable.day_cell_top_right_shadow);
            this.dayCellViews.get(this.todayIndex - 1).setViewVisibility(R.id.top_right_shadow, View.VISIBLE);
        }
    }

    public RemoteViews buildRemoteViews() {
        long t = System.currentTimeMillis();
        RemoteViews rv = new RemoteViews(this.context.getPackageName(), this.settings.forecastLayout);
        // Records a clear of forecast_row1, so when applied the row holds only the cells added
        // below.
        rv.removeAllViews(R.id.forecast_row1);
        this.visibleDayCount = computeDayCount();
        this.dayCellViews = new ArrayList<>(this.visibleDayCount);
        this.cellCount = 0;
        for (int i = 0; i < this.visibleDayCount; i++) {
            addDayCell(rv, i);
        }
        // Taken from the list, so it counts the cells actually added.
        this.cellCount = dayCellViews.size();
        if (this.settings.showShadows) {
            applyEdgeShadows();
        }
        if (AppLog.debugEnabled) {
            AppLog.debugFormat("ForecastView", "getRemoteViews: day cells finished in %d ms", System.currentTimeMillis() - t);
        }
        // The cells already live inside rv; the list was only needed for neighbour access in
        // applyEdgeShadows.
        this.dayCellViews.clear();

        if (hasSecondRow()) {
            addSecondRow(rv);
        }

        if (AppLog.debugEnabled) {
            AppLog.debugFormat("ForecastView", "getRemoteViews: finished in %d ms", System.currentTimeMillis() - t);
        }
        return rv;
    }

    /**
     * Adds the time bar after the day cells and the extra row, so it sits on top of a complete
     * build.
     */
    public RemoteViews buildWithTimeBar() {
        RemoteViews rv = buildRemoteViews();
        addTimeBar(rv);
        return rv;
    }

    /**
     * @return true if a second row layout is set
     */
    public boolean hasSecondRow() {
        return this.secondRowLayout != 0;
    }

    public void setForcedDayCount(int forcedDayCount) {
        this.forcedDayCount = forcedDayCount;
    }

    private void addTimeBar(RemoteViews v) {
        boolean show = this.settings.showTimeBar;
        // The row is emptied even when shown, so repeated updates do not stack time bar views;
        // hideTemperature is passed to the time bar as its limited mode.
        v.setViewVisibility(R.id.timeBar_row, show ? View.VISIBLE : View.GONE);
        v.removeAllViews(R.id.timeBar_row);
        if (show) {
            this.timeBar.setLimited(this.hideTemperature);
            this.timeBar.update(v);
        }
    }

    public void setTodayIndex(int value) {
        this.todayIndex = value;
    }

    private void addSecondRow(RemoteViews rv) {
        RemoteViews row1 = new RemoteViews(this.context.getPackageName(), this.secondRowLayout);
        // Index -1 marks this cell for applyCellBackground, which gives it the right-top rounded
        // corner when rounded corners and transparency are on.
        applyCellBackground(row1, R.id.day, -1, false);
        // The decorator is optional and changes only this extra cell.
        if (this.decorator != null) {
            this.decorator.decorateViews(row1);
        }
        rv.addView(R.id.forecast_row1, row1);
    }

    /**
     * Fills and adds one cell. Index 0 uses todayLayout and shows current weather when the time
     * bar is hidden, or the "Today" header when it is shown. Later cells use dayLayout and a time
     * of 15:00 on their own day. isToday is set only when the time bar is shown.
     */
    private void addDayCell(RemoteViews rv, int index) {
        Location location = this.location;
        String id = location.getResolvedId();
        LocationInfo info = LocationInfoCollection.geti().get(id);

        long now = moment.getLocalTimeMs();
        long time = TimeUtil.now();
        boolean isToday = this.settings.showTimeBar && index == this.todayIndex;
        boolean showDayOfWeek = !this.settings.showTimeBar;
        boolean isFirst = index == 0;
        RemoteViews row = new RemoteViews(this.context.getPackageName(), isFirst ?
                this.settings.todayLayout : this.settings.dayLayout);

        if (isFirst) {
            if (!this.settings.showTimeBar) {
                fillDayCell(row, info, index, info.getTime(), true);
            } else {
                setTodayHeader(row, info);
            }
        } else {
            // next date
            time = TimeUtil.getDayStart(now) + 15 * TimeUtil.HOUR_MS + index * TimeUtil.DAY_MS;
            fillDayCell(row, info, index, time, false);
        }
        // day cell
        PendingIntent pendingIntent = isFirst ? this.intentFactory.create(index, isToday || showDayOfWeek, info, 0)
                : this.intentFactory.create(index, isToday || showDayOfWeek, info, time);
        if (this.useCellBackground) {
            // isToday is passed as the selected flag and isFirst as the today flag, so only the
            // first cell uses current weather for its colour.
            applyDayBackground(row, index, isToday, isFirst, location, time);
            if (this.clickable) {
                row.setOnClickPendingIntent(R.id.day_container, pendingIntent);
            }
        } else {
            applyCellBackground(row, R.id.day, index, isToday);
            if (this.clickable) {
                row.setOnClickPendingIntent(R.id.day_container, pendingIntent);
            }
        }

        // The corner top shadows are hidden here and applyEdgeShadows shows them again on today's
        // neighbours. INVISIBLE on the plain top shadow keeps its space, so cells stay aligned
        // with today's cell.
        if (this.settings.showShadows) {
            row.setViewVisibility(R.id.top_shadow_container, View.VISIBLE);
            row.setViewVisibility(R.id.top_left_shadow, View.GONE);
            row.setViewVisibility(R.id.top_right_shadow, View.GONE);
            row.setViewVisibility(R.id.top_shadow, isToday ? View.VISIBLE : View.INVISIBLE);
            if (isToday) {
                WidgetViewUtils.setImageResource(row, R.id.top_shadow, R.drawable.day_cell_bottom_shadow);
            }
            if (!isToday) {
                WidgetViewUtils.setImageResource(row, R.id.bottom_shadow, R.drawable.day_cell_bottom_shadow);
            }
        } else {
            row.setViewVisibility(R.id.top_shadow, View.GONE);
        }
        // Runs after the background helpers, so today's cell always ends with dayBackground on
        // R.id.day.
        if (isToday) {
            WidgetViewUtils.setBackgroundColor(row, R.id.day, this.settings.dayBackground);
        }
        // A solid colour on cell_root is used only in opaque mode; transparent mode relies on the
        // alpha set in applyCellBackground.
        if (this.settings.backgroundColor != null && !this.settings.useTransparency) {
            WidgetViewUtils.setBackgroundColor(row, R.id.cell_root, this.settings.backgroundColor);
        }

        rv.addView(R.id.forecast_row1, row);
        // Kept so applyEdgeShadows can reach this cell's neighbours by index.
        dayCellViews.add(row);
    }

    public void setHideTemperature(boolean value) {
        this.hideTemperature = value;
    }

    private void setTodayHeader(RemoteViews row, LocationInfo info) {
        // "Today"
        row.setTextViewText(R.id.today_name, RsLocale.translate("Today"));
        row.setViewVisibility(R.id.today_name, View.VISIBLE);
        // "Location name"
        row.setTextViewText(R.id.location_name, info.formatTitle());
        // The title is always set; only its visibility depends on showLocationName.
        row.setViewVisibility(R.id.location_name, this.settings.showLocationName ? View.VISIBLE : View.GONE);
        // Today date
        row.setViewVisibility(R.id.today_date, !this.settings.showTodayDate ? View.GONE : View.VISIBLE);
        if (this.settings.showTodayDate) {
            long d = this.moment.getLocalTimeMs();
            row.setTextViewText(R.id.today_date, TimeUtil.formatDate(d, RsLocale.languageOf(RsLocale.getLocale())));
            // The date gets the weekend colour when the moment's day is a weekend at this
            // location.
            applyDayColor(row, R.id.today_date, d);
        }
        if (this.settings.textColor != null) {
            row.setTextColor(R.id.location_name, this.settings.textColor);
            row.setTextColor(R.id.today_name, this.settings.textColor);
        }
    }

    /**
     * The only caller passes false, so the icon is always the daytime variant.
     */
    private int pickWeatherIcon(MomentWeather weather, boolean nightTime) {
        WeatherIconPicker iconPicker = new WeatherIconPicker();
        int dayTimeIndex = iconPicker.pickForDayTime(weather, nightTime);
        return dayTimeIndex;
    }

    /**
     * Returns "?" when the reading is expired or carries an error. A degree sign is appended when
     * the current unit system's format has none.
     */
    private String formatTemperature(YoNumber temperature, boolean expired) {
        float vf = temperature.getValue();
        String temperatureText = "?";
        if (temperature != null && !expired && temperature.error == null) {
            temperatureText = UnitManager.getInstance().formatValue("temperature", vf, false);
            if (!UnitManager.getInstance().getCurrentSystem().hasDegreeSign()) {
                temperatureText += "\u00B0";
            }
        }
        return temperatureText;
    }

    private void fillDayCell(RemoteViews rv, LocationInfo info, int i, long time, boolean today) {
        String dayOfWeek = TimeUtil.formatDate(time, RsLocale.languageOf(RsLocale.getLocale()));

        // day name
        boolean isNarrow;
        if (this.settings.showTimeBar) {
            isNarrow = false;
        } else {
            // Narrow mode applies only without the time bar: the dp threshold is converted to
            // pixels and compared with cellMinTime, and narrow cells switch to the smaller text
            // sizes from settings.
            isNarrow = this.cellMinTime < DensityUtil.dpToPx(this.context, this.settings.threshold);
        }
        if (today) {
            rv.setTextViewText(R.id.today_name, RsLocale.translate("Today"));
            if (isNarrow) {
                WidgetViewUtils.setTextSize(rv, R.id.today_name, this.settings.textSize);
            }
            rv.setViewVisibility(R.id.today_name, View.VISIBLE);
            // Today's label takes the day colour and the day name is hidden; other cells show the
            // formatted date instead.
            applyDayColor(rv, R.id.today_name, time);

            rv.setViewVisibility(R.id.day_name, View.GONE);
        } else {
            applyDayColor(rv, R.id.day_name, time);
            rv.setTextViewText(R.id.day_name, dayOfWeek);
            if (isNarrow) {
                WidgetViewUtils.setTextSize(rv, R.id.day_name, this.settings.textSize);
            }
        }

        Location location = this.location;
        float timezone = location.getInfo().getTimeZone();
        MomentWeather w = null;
        YoNumber temperature;
        if (today) {
            w = location.weather.current.getWeather();
            temperature = w.temperature;
        } else {
            ForecastWeather forecastWeather = location.weather.forecast;
            // Targets 15:00 at the location in GMT by subtracting its timezone offset. For
            // example, offset +3 gives day start plus (15 − 3) hours = 43,200,000 ms.
            long m = TimeUtil.getDayStart(time) + (long) ((15 - timezone) * 3600000f);
            WeatherPoint p = forecastWeather.findForecastPointForGmt(m);
            // Without a forecast point, the cell keeps only its day name: no temperature or icon
            // is set.
            if (p == null) {
                return;
            }
            w = p.getWeather();
            temperature = new YoNumber();
            temperature.setValue(w.temperature.getValue());
            if (p.getNext() != null) {
                // f is the fraction of the point's span already passed at m. For example, a point
                // from 12:00 to 18:00 with m at 15:00 gives f = 0.5, so the temperature moves
                // halfway toward the next point's value.
                float f = (float) (m - p.getStart()) / (p.getEnd() - p.getStart());
                temperature.interpolate(p.getNext().getWeather().temperature, f);
            }
        }
        if (w == null) {
            return;
        }
        // Replaces the real reading with a constant 25 before formatting.
        if (this.settings.useFixedTemperature) {
            temperature = new YoNumber();
            temperature.setValue(25);
        }
        String temperatureText = formatTemperature(temperature, w.isExpired());
        boolean tempVisible = !this.hideTemperature;

        // temperature
        rv.setTextViewText(R.id.day_temperature, temperatureText);
        if (this.settings.textColor != null) {
            rv.setTextColor(R.id.day_temperature, this.settings.textColor);
        }
        rv.setViewVisibility(R.id.day_temperature, tempVisible ? View.VISIBLE : View.GONE);

        if (isNarrow) {
            WidgetViewUtils.setTextSize(rv, R.id.day_temperature, this.settings.temperatureTextSize);
        }

        // weather icons
        int visible = w != null && w.have && !w.isExpired() ? View.VISIBLE : View.INVISIBLE;
        rv.setViewVisibility(R.id.day_weather_icon, visible);
        if (visible == View.VISIBLE) {
            int index = pickWeatherIcon(w, false);
            // With the temperature hidden, the fixed index 22 replaces the picked icon.
            if (this.hideTemperature)
                index = 22;
            String s = this.settings.iconSet;

            int nameResId = WidgetIconHelper.getIconForStyle(s);
            // The resource is the style's base id from WidgetIconHelper plus the icon index.
            WidgetIconHelper.applyIconStyle(rv, R.id.day_weather_icon, s, nameResId + index);
        }
    }

    /**
     * Weekend days always get weekendColor. On other days a null textColor leaves the layout's own
     * colour.
     */
    private void applyDayColor(RemoteViews rv, int viewId, long time) {
        Integer color = this.settings.textColor;
        LocationInfo info = this.location.getInfo();
        if (info.isWeekend(time)) {
            color = this.settings.weekendColor;
        }
        if (color != null) {
            rv.setTextColor(viewId, color);
        }
    }

    /**
     * In opaque mode only day_container's colour is set and viewId is ignored. In transparent mode
     * alpha becomes 0–255, and for today's cell beyond index 0 it moves 0.2 toward the middle; for
     * example 0.8 becomes 0.6, which gives 153. The colour filter is forced opaque. Corner choice:
     * left-top for index 0, right-top for the last day cell when there is no extra row, right-top
     * for the extra cell at index -1.
     */
    protected void applyCellBackground(RemoteViews rv, int viewId, int index, boolean today) {
        if (!this.settings.useTransparency) {
            rv.setInt(R.id.day_container, "setBackgroundColor", this.settings.backgroundColor);
            return;
        }
        float alpha = this.settings.alpha;
        int background = this.settings.backgroundColor;
        if (today) {
            background = this.settings.backgroundColor;
            if (index > 0) {
                if (alpha > 0.6f) {
                    alpha -= 0.2f;
                } else {
                    alpha += 0.2f;
                }
            }
        }

        rv.setInt(viewId, "setAlpha", (int) (255 * alpha));
        rv.setInt(viewId, "setColorFilter", 0xff000000 | background);
        if (this.settings.roundedCorners && index == 0) {
            rv.setImageViewResource(viewId, R.drawable.widget_rect_background_left_top_rounded);
        } else if (this.settings.roundedCorners && index == this.visibleDayCount - 1 && !hasSecondRow()) {
            rv.setImageViewResource(viewId, R.drawable.widget_rect_background_right_top_rounded);
        } else if (this.settings.roundedCorners && index == -1 && hasSecondRow()) {
            rv.setImageViewResource(viewId, R.drawable.widget_rect_background_right_top_rounded);
        } else {
            rv.setImageViewResource(viewId, R.drawable.widget_rect_background);
        }
    }

    /**
     * Picks current weather when today is set; otherwise it converts the cell's local time to GMT
     * with the moment's time zone and looks up forecast weather. WeatherColors maps the weather to
     * a colour, which is then forced opaque.
     */
    protected void applyDayBackground(RemoteViews rv, int i, boolean selected, boolean today, Location location, long time) {
        MomentWeather w = null;
        if (!today) {
            long m = TimeUtil.localToGmt(time, this.moment.getTimeZone());
            w = WeatherColors.findForecastWeather(location.weather.forecast, m);
        } else {
            w = location.weather.current.weather;
        }
        int color = WeatherColors.colorForWeather(w);
        rv.setInt(R.id.day_container, "setBackgroundColor", 0xff000000 | color);
    }

    public void setDayCount(int value) {
        this.dayCount = value;
    }
}
