/*
 * Builds the hourly time-bar cells for one local day of a location's forecast, spreading 24 hours
 * evenly across the styler's cell count. buildCells reads the container, styler, cell style and
 * optional provider, so their setters must run first. For each index it fills style, time label,
 * temperature and icon, adds twilight details when enabled, and hands the CellInfo to the
 * container's time bar. On a live moment the current cell uses current weather and later cells use
 * forecast lookups by GMT time; cells before now get blank labels and no icon.
 */
package yo.widget.forecast.cell;

import app.runtime.App;
import app.units.UnitManager;
import astro.SunMoonTracker;

import java.util.ArrayList;
import java.util.List;

import rs.lib.time.Moment;
import rs.lib.time.TimeUtil;
import rs.lib.time.TimeFormatter;

import yo.app.R;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;
import yo.widget.forecast.ForecastConfig;
import yo.widget.forecast.cell.style.ForecastStyles;

public class CellBuilder {

    private final Moment moment;
    private final WeatherIconPicker iconPicker;
    private final SunMoonTracker sunCalculator;
    private final Location location;
    private CellContainer container;
    private NotificationStyler forecast;
    private CellData cellStyle;
    private boolean showDetails;
    private ForecastConfig provider;
    private boolean alternateStyle;
    /**
     * Base icon resource id for the style's icon set, to which per-weather ids are added in
     * fillIcon.
     */
    private int iconBase;
    /**
     * The moment's local time in ms; its day start anchors every cell's time.
     */
    private long startMillis;
    /**
     * Index of the cell covering the city's current hour, or -1 when the moment is not live.
     */
    private int nowIndex;
    private boolean demoMode = false;
    /**
     * Index of the moment's own hour, set only for a live moment with no day part; -1 otherwise.
     */
    private int twilightIndex;

    public CellBuilder(Moment moment, Location location) {
        this.moment = moment;
        this.location = location;
        iconPicker = new WeatherIconPicker();
        sunCalculator = new SunMoonTracker();
    }

    public void setContainer(CellContainer container) {
        this.container = container;
    }

    public void buildCells() {
        iconBase = WidgetIconHelper.getIconForStyle(cellStyle.label);
        startMillis = moment.getLocalTimeMs();
        twilightIndex = -1;
        boolean beforeSunset = moment.getDayPart() == null && moment.isLive();
        if (beforeSunset) {
            twilightIndex = toIconIndex(TimeUtil.getHours(startMillis));
        }
        // Both twilightIndex and nowIndex depend on forecast.cellCount, so setForecast must have
        // been called.
        nowIndex = getNowIndex();
        int count = forecast.cellCount;
        List<CellInfo> cells = new ArrayList<>(count);

        for (int i = 0; i < forecast.cellCount; i++) {
            CellInfo info = new CellInfo();
            fillCellBase(i, info);
            fillCell(i, info);
            // Only the current cell and later ones get twilight details; with nowIndex -1, every
            // cell qualifies.
            if (i >= nowIndex && showDetails) {
                fillDetails(info, i);
            }
            cells.add(info);
            container.addTimeBarCell(info);
        }
    }


    private void fillCell(int index, CellInfo info) {
        info.timeLabel = getTimeLabel(index);
        info.temperatureText = getTemperatureString(index);
        fillIcon(info, index);
    }

    private void fillIcon(CellInfo info, int index) {

        boolean isNow = index == nowIndex;
        // Past cells keep no icon; when nowIndex is -1, no index is skipped.
        if (index < nowIndex) return;

        boolean night = isNight(index);
        String icon;

        if (moment.isLive() && isNow) {
            icon = iconPicker.pickWeatherId(location.weather.current.weather);

        } else {
            ForecastWeather forecast = location.weather.forecast;
            List<WeatherPoint> days = forecast.forecastPoints;
            icon = null;
            int i = forecast.findForecastPointIndexForGmt(getTimeMillis(index));
            // -1 means no forecast point covers the cell's time, so icon stays null and iconId is
            // left unset.
            if (i != -1) {
                WeatherPoint day = days.get(i);
                icon = iconPicker.pickWeatherId(day.getWeather());
            }
        }

        if (icon == null) return;
        int id = findIconId(icon, night);

        info.iconId = iconBase + id;


    }

    private int findIconId(String icon, boolean night) {
        if (icon == null) return -1;
        return iconPicker.convertForDayTime(icon, night);
    }

    private String getTemperatureString(int index)
    {
        float value = Float.NaN;
        // On a live moment, the current cell uses current weather, and expired current weather
        // gives NaN and so no text.
        if (moment.isLive() && index == nowIndex) {
            MomentWeather weather = location.weather.current.weather;
            value = weather.temperature.value;
            if (weather.isExpired()) {
                value = Float.NaN;
            }
        } else if (!moment.isLive() || index >= nowIndex) {
            value = location.weather.forecast.findTemperatureForGmt(getTimeMillis(index));
        }

        if (Float.isNaN(value)) {
            return null;
        }

        if (demoMode) return "+25";
        return formatTemperature(value);
    }

    private String formatTemperature(float value) {
        String text = UnitManager.getInstance().formatValue("temperature", value, false);
        // Appends a degree sign when the current unit system's formatting has none.
        if (!UnitManager.getInstance().getCurrentSystem().hasDegreeSign()) text += "°";
        return text;
    }

    private void fillDetails(CellInfo info, int index) {
        long atMillis = 0;
        // The current cell keeps atMillis 0. With 25 cells, index 12 gives start plus 12 h, and
        // index 24 gives start plus about 23.98 h.
        if (index > nowIndex) {
            long start = TimeUtil.getDayStart(startMillis);
            float hour = computeHour(index, forecast.cellCount);
            // 24:00 would fall on the next day, so one minute earlier is used
            atMillis = start + (long)((hour == 24 ? hour - 0.016666668f : hour) * TimeUtil.HOUR_MS);
        }
        // && binds tighter than ||, so sunset is true for the now cell when there is no twilight
        // index, or for the twilight cell itself.
        boolean sunset = index == nowIndex && twilightIndex == -1 || index == twilightIndex;
        if (provider != null) info.twilight = provider.create(index, sunset, location.getInfo(), atMillis);
    }

    private static float computeHour(int index, int count) {
        // Divides by count - 1 so the first cell is 0:00 and the last is 24:00; with 9 cells,
        // index 3 gives 9.0.
        return 24 * index / (float)(count - 1);
    }

    private CharSequence getTimeLabel(int index) {
        // Cells before now show nothing, the now cell shows a dot, and every other cell shows its
        // formatted hour.
        if (index < nowIndex && index > 0) return "";
        if (index == nowIndex) return "\u25cf";
        if (index == 0 && index < nowIndex) return ""; /* Do not show "midnight" */
        return formatTime(getHourAt(index));
    }

    private float getHourAt(int index) {
        return (float) index / (forecast.cellCount - 1) * 24;
    }

    private boolean isNight(int index) {
        LocationInfo info = location.getInfo();
        long atMillis = getTimeMillis(index);
        sunCalculator.setTime(atMillis);
        // Night means the sun's altitude is below the horizon at the cell's GMT time at the
        // location's earth position.
        return sunCalculator.sunHorizontalAt(info.getEarthPosition()).altitude < 0;
    }

    private long getTimeMillis(int index) {
        long atMillis;
        long start = TimeUtil.getDayStart(startMillis);
        // Turns the zone's hour offset into ms and subtracts it to convert local to GMT; at zone
        // +3, a local 06:00 cell becomes 03:00 GMT.
        long zoneOffset = (long) (moment.getTimeZone() * TimeUtil.HOUR_MS);
        atMillis = start + (long) (TimeUtil.HOUR_MS * computeHour(index, forecast.cellCount));
        atMillis -= zoneOffset;
        return atMillis;
    }

    public void setForecast(NotificationStyler forecast) {
        this.forecast = forecast;
    }

    public void setCellStyle(CellData cellStyle) {
        this.cellStyle = cellStyle;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public void setProvider(ForecastConfig provider) {
        this.provider = provider;
    }

    private String formatTime(float hour) {
        TimeFormatter dateFormatter = App.getInstance().getTimeFormatter();
        // Builds a timestamp today at the cell's hour, purely so the formatter has something to
        // format.
        long time = TimeUtil.setHours(TimeUtil.now(), hour);
        String timeLabel = dateFormatter.formatTime(time, false, true);
        if (dateFormatter.is24Hour()) {
            // The last cell is forced to read "24:00" in 24-hour mode.
            if (hour == 24) {
                timeLabel = "24:00";
            }
        } else {
            int h = TimeUtil.getHour(time);
            int m = TimeUtil.getHour(time);
            if (m == 0) {
                timeLabel = dateFormatter.formatHour(time);
                if (h < 12) timeLabel += " " + dateFormatter.formatAmPm(time);
                else timeLabel += ":00";
            }
        }
        return timeLabel;

    }


    private int getNowIndex() {
        // A moment that is not live has no now cell, so every cell is treated as upcoming.
        if (!moment.isLive()) return -1;
        long cityTime = TimeUtil.getLocalNow(moment.getTimeZone());
        float hour = TimeUtil.getHours(cityTime);
        return toIconIndex(hour);
    }

    private int toIconIndex(float hour) {
        // Divides by 25 rather than 24 and truncates. With 25 cells, hour 13.5 gives index 13;
        // with 9 cells, it gives 4.
        return (int)(hour / 25 * forecast.cellCount);
    }


    private void fillCellBase(int index, CellInfo info) {
        info.styleId = forecast.styleId;
        float leftHour = TimeUtil.getHours(startMillis);
        float myHour = computeHour(index, forecast.cellCount);
        // The cell is highlighted when its hour equals the start hour exactly, or when it is the
        // 24:00 cell and also the twilight cell, but only if a twilight index exists.
        boolean forward = leftHour == myHour;
        forward = forward || myHour == 24 && twilightIndex == index;
        forward = forward && twilightIndex != -1;
        ForecastStyles.ForecastStyle style = ForecastStyles.getStyle(cellStyle, alternateStyle);
        info.alpha = style.alpha;
        info.backgroundColor = style.backgroundColor;
        if (forward) {
            info.alpha = 0.8f;
            info.backgroundColor = 0x117EB1;
        }

        int backgroundRes = R.drawable.widget_rect_background;
        // With bold set, the first and last cells get rounded bottom corners.
        if (cellStyle.bold && index == 0) backgroundRes = R.drawable.widget_rect_background_left_bottom_rounded;
        else if (cellStyle.bold && index == forecast.cellCount - 1) backgroundRes = R.drawable.widget_rect_background_right_bottom_rounded;
        info.cellBackgroundRes = backgroundRes;
        info.setIconSet(forecast.iconSet);
        info.detail = cellStyle.detail;
        info.label = cellStyle.label;
    }

    public void setAlternateStyle(boolean alternateStyle) {
        this.alternateStyle = alternateStyle;
    }
}
