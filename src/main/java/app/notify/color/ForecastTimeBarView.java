/*
 * Builds a horizontal bar of hourly forecast cells inside a RemoteViews layout. update() is the
 * only entry point: it creates evenly spaced cells from midnight to midnight, finds the cell
 * holding the chosen moment and the cell holding the present time, and attaches weather to each
 * cell. It then builds one child RemoteViews per cell with an hour label, temperature, icon,
 * optional sky background, style and click intent. All helpers share the per-update state (cells,
 * currentIndex, nowIndex, momentMillis, hasCurrent, baseColor), which update() must set in that
 * order before any cell is added. When the view is limited, weather shows only for today, and
 * otherwise an offer with a purchase link appears instead.
 */
package app.notify.color;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import astro.SunMoonTracker;
import app.runtime.App;
import app.runtime.AppLog;
import app.locale.RsLocale;
import app.units.UnitManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rs.lib.time.Moment;
import rs.lib.time.TimeFormatter;
import rs.lib.time.TimeUtil;

import yo.app.R;
import yo.host.dialogs.StoreLinks;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.model.MomentWeather;
import yo.lib.yogl.ui.weather.WeatherIconPicker;
import yo.widget.WidgetIconHelper;
import yo.widget.forecast.ForecastConfig;
import yo.widget.remote.WidgetViewUtils;

public class ForecastTimeBarView {
    public static String TAG = "ForecastTimeBarView";
    private Moment moment;
    private Location location;
    private ForecastSettings settings;
    private Cell[] cells;
    /**
     * Cell index of a chosen moment, or -1 when the moment is live or names a day part; update()
     * sets it before cells are built.
     */
    private int nowIndex = -1;
    private Context context;
    private Date date = new Date();
    private SunMoonTracker sunCalc;
    /**
     * Cell index holding the present hour when the moment is today, else -1; cells with a lower
     * index count as past.
     */
    private int currentIndex = -1;
    /**
     * Local-time milliseconds of the moment; each cell's day start is taken from it.
     */
    private long momentMillis;
    private int selectedIndex = -1;
    private ForecastConfig clickIntents;
    private WeatherIconPicker iconPicker;
    private boolean showBackground;
    /**
     * When true, weather shows only for today with enabled set, and the offer panel appears
     * otherwise.
     */
    private boolean limited;
    /**
     * Offset from the icon style that setCellIcon adds to every picked icon id.
     */
    private int baseColor;
    private boolean hasCurrent;
    private boolean enabled = true;
    private boolean clickable = true;

    public ForecastTimeBarView(Context context, Moment m, Location w, ForecastSettings settings, ForecastConfig clickIntents) {
        this.context = context;
        this.moment = m;
        this.location = w;
        this.sunCalc = new SunMoonTracker();
        this.clickIntents = clickIntents;
        this.iconPicker = new WeatherIconPicker();
        this.settings = settings;
    }

    /**
     * Converts a cell hour into a GMT instant: local midnight of the moment's day, minus the zone
     * offset in hours, plus the cell hour. With zone +3 and cell hour 6 this is midnight minus 3 h
     * plus 6 h, so 03:00 GMT. It needs update() to have set momentMillis and cells first.
     */
    private long cellTimeMillis(int i) {
        long momentLocalTime = TimeUtil.getDayStart(momentMillis);
        // hours to milliseconds
        long momentGmtTime = momentLocalTime - ((long)(moment.getTimeZone() * 3600000f));
        return momentGmtTime + ((long)(cells[i].hour * 3600000f));
    }

    /**
     * Both offer views share this request code with FLAG_UPDATE_CURRENT, so repeated calls with an
     * equal intent resolve to one PendingIntent whose extras are replaced.
     */
    private PendingIntent createBuyIntent() {
        Intent intent = StoreLinks.getUnlockIntent(getContext(), 2);
        return PendingIntent.getActivity(getContext(), 31, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only records the icon id and precipitation flag in the cell, and showIcons applies them
     * later. Past cells and cells with no covering forecast point keep iconId -1 and get no icon.
     * Today's current cell uses live weather and the others use the forecast point at the cell's
     * GMT time. Night is judged from the sun's altitude at that time.
     */
    private void setCellIcon(RemoteViews view, int i) {
        boolean isCurrent = i == currentIndex;
        boolean isPast = i < currentIndex;
        if(isPast) {
            return;
        }
        boolean isNight = isSunBelowHorizon(i);
        String weatherId = null;
        boolean precipitation = false;
        if(moment.isToday() && isCurrent) {
            MomentWeather current = location.weather.current.weather;
            weatherId = iconPicker.pickWeatherId(current);
        }
        else {
            ForecastWeather f = location.weather.forecast;
            List<WeatherPoint> points = f.forecastPoints;
            int index = f.findForecastPointIndexForGmt(cellTimeMillis(i));
            if (index != -1) {
                WeatherPoint p = points.get(index);
                MomentWeather w = p.getWeather();
                precipitation = w.sky.precipitation.have();
                weatherId = iconPicker.pickWeatherId(w);
            }
        }
        if(weatherId == null) {
            return;
        }
        int iconId = getWeatherIconId(weatherId, isNight);
        cells[i].iconId = baseColor + iconId;
        cells[i].precipitation = precipitation;
    }

    /**
     * Unlimited views always show weather; limited ones show it only when the bar covers today, so
     * a current cell exists, and enabled is set.
     */
    private boolean isWeatherVisible() {
        if (!limited) return true;
        if (hasCurrent && enabled) return true;
        return false;
    }

    /**
     * Creates settings.padding cells whose hours run evenly from 0 to 24 inclusive; with 9 cells
     * they are 0, 3, 6, ..., 24. At least two cells are needed because the hour divides by n - 1.
     */
    private void initCells() {
        int n = settings.padding;
        cells = new Cell[n];
        for(int i = 0; i < n; i++) {
            cells[i] = new Cell(i, n);
        }
    }

    /**
     * Runs after every cell is added, reading the iconId stored by setCellIcon and the views saved
     * by addCell; cells with iconId -1 are left untouched.
     */
    private void showIcons() {
        if(!isWeatherVisible()) {
            return;
        }

        String iconSet = settings.iconSet;
        int n = cells.length;
        for(int i = 0; i < n; i++) {
            int iconId = cells[i].iconId;
            boolean haveIcon = iconId != -1;
            RemoteViews view = cells[i].views;
            if(view == null)
                continue;

            if (haveIcon) {
                view.setViewVisibility(R.id.i, View.VISIBLE);
                WidgetIconHelper.applyIconStyle(view, R.id.i, iconSet, iconId);
            }
        }
    }

    /**
     * The order of steps matters. Cells must exist before the indexes are computed. Both indexes
     * must be known before weather is loaded, because past and current cells pick their data by
     * them. Weather must be loaded before addCell, whose sky colours read it.
     */
    public void update(RemoteViews view) {
        baseColor = WidgetIconHelper.getIconForStyle(settings.iconSet);
        long t = System.currentTimeMillis();
        view.removeAllViews(R.id.timeBar_row);
        initCells();

        // A chosen moment counts only when it is not live and names no day part, and only then is
        // nowIndex set, which later drives the selection highlight.
        boolean hasMoment = moment.getDayPart() == null && !moment.isLive();
        momentMillis = moment.getLocalTimeMs();
        nowIndex = -1;
        if(hasMoment) {
            float timeOfDay = TimeUtil.getHours(momentMillis);
            nowIndex = hourToIndex(timeOfDay);
        }
        currentIndex = findCurrentIndex();
        hasCurrent = currentIndex >= 0;
        loadWeatherForCells();
        int n = cells.length;
        for(int i = 0; i < n; i++) {
            addCell(view, cells[i], i);
        }
        showIcons();

        // The offer shows in exactly the limited cases where isWeatherVisible() is false, so
        // weather and offer are never shown together.
        boolean showOffer = limited && (!hasCurrent || !enabled);
        view.setViewVisibility(R.id.offer, showOffer ? View.VISIBLE: View.GONE);
        if(showOffer) {
            view.setTextViewText(R.id.text, RsLocale.translate("Available in Full Version"));
            view.setOnClickPendingIntent(R.id.text, createBuyIntent());

            view.setTextViewText(R.id.button, RsLocale.translate("Buy now!"));
            view.setOnClickPendingIntent(R.id.button, createBuyIntent());
        }
        // Fresh cells replace the built ones, so the child views and weather of this update are no
        // longer held by this object.
        initCells();
        long dt = System.currentTimeMillis() - t;
        if(AppLog.verbose) {
            AppLog.infoFormat(TAG, "update: finished in %d ms", dt);
        }
    }

    private void setTimeLabel(RemoteViews view, int i) {
        float hour = indexToHour(i);
        String label = formatHourLabel(hour);

        // Past cells lose their label and collapse to GONE, except the first cell, which keeps its
        // hour as the start of the bar.
        if (i < currentIndex && i > 0) {
            label = "";
        }

        Integer textColor = settings.textColor;
        if (textColor != null) {
            textColor = settings.textColor;
        }

        // The current cell shows a filled circle instead of its hour and takes its colour from
        // settings.maxHeight.
        if (i == currentIndex ) {
            textColor = settings.maxHeight;
            label = "\u25CF";

        }
        view.setViewVisibility(R.id.time, "".equals(label) ? View.GONE  : View.VISIBLE);
        view.setTextViewText(R.id.time, label);
        // Text alpha is 128 unless transparency is on with a background alpha of 0.4 or less; then
        // it is 1 - alpha, capped at 0.9. For alpha 0.3 that gives round(178.5) = 179; for 0.05 it
        // caps at 0.9, giving round(229.5) = 230.
        if(textColor != null) {
            int alpha = 128;
            if(settings.useTransparency) {
                if(settings.alpha <= 0.4f) {
                    float f = 1f - settings.alpha;
                    f = Math.min(f, 0.9f);
                    alpha = Math.round(255 * f);
                }
            }
            // Keeps the RGB of the colour and replaces its top byte with the computed alpha.
            int fg = (alpha << 24) | (0xffffff & textColor);
            view.setTextColor(R.id.time, fg);
        }
    }

    /**
     * Today's current cell takes the live temperature unless it has expired, today's past cells
     * take none, and every other cell takes the forecast at its GMT time. NaN means no value, and
     * the field is then made INVISIBLE, which keeps its space in the row.
     */
    private void setTemperature(RemoteViews view, int i) {
        float temperature = Float.NaN;
        boolean showCurrent = moment.isToday();
        boolean isCurrent = i == currentIndex;
        boolean isPast = showCurrent && i < currentIndex;
        if(showCurrent && isCurrent) {
            MomentWeather current = location.weather.current.weather;
            float t = current.temperature.value;
            if (!current.isExpired()) {
                temperature = t;
            }
        } else if(showCurrent && isPast) {
            // past cells of today get no temperature
        }
        else {
            temperature = location.weather.forecast.findTemperatureForGmt(cellTimeMillis(i));
        }
        boolean haveTemperature = !(Float.isNaN(temperature));
        boolean show = true;
        show = isWeatherVisible() && show;
        show = haveTemperature && show;
        if(show) {
            String tempStr = formatTemperature(temperature);
            // With useFixedTemperature the text is a fixed sample value whatever the real
            // temperature.
            view.setTextViewText(R.id.t, settings.useFixedTemperature ? "+25" : tempStr);
            Integer textColor = settings.textColor;
            if(textColor != null) {
                view.setTextColor(R.id.t, textColor);
            }
            view.setViewVisibility(R.id.t, View.VISIBLE);
        }
        else {
            view.setViewVisibility(R.id.t, View.INVISIBLE);
        }
    }

    /**
     * The colour comes from the cell's cloudiness level and whether the sun is down at the cell
     * time; a cell with no weather counts as level 1.
     */
    private int getCellSkyColor(int i) {
        MomentWeather w = cells[i].weather;
        int level = w == null ? 1 : WeatherColors.cloudinessLevel(w);
        boolean night = isSunBelowHorizon(i);
        return WeatherColors.colorForLevel(level, night);
    }

    /**
     * Maps the local present time in the moment's time zone to a cell with hourToIndex; for any
     * day other than today there is no current cell, so -1 is returned.
     */
    private int findCurrentIndex() {
        if(moment.isToday()) {
            float timeZone = moment.getTimeZone();
            long nowMillis = TimeUtil.getLocalNow(timeZone);
            float nowHour = TimeUtil.getHours(nowMillis);
            return hourToIndex(nowHour);
        }
        return -1;
    }

    /**
     * Builds gradient overlays that blend a cell into neighbours of another sky colour. Past cells
     * read the current cell on every side, so no overlay is set for them: with current 5, cell 3
     * reads cell 5 for itself, its left and its right. A differing left side is drawn in this
     * cell's colour, and a differing right side in the neighbour's colour. Matching sides keep -1.
     */
    private CellBackground buildTransitionBackground(int i, int current) {
        boolean isPast = i < current;
        boolean firstCell = i == 0;
        boolean lastCell = i == cells.length - 1;
        boolean isCurrent = i == current;
        int bgIndex = isPast ? current : i;
        // The first cell compares with itself, and the current and past cells compare with the
        // current cell, so those get no left overlay.
        int leftBgIndex = (isPast || isCurrent) ? current : firstCell ? 0 : i - 1;
        int rightBgIndex = lastCell ? cells.length - 1 : isPast ? current : i + 1;
        int bgColor = getCellSkyColor(bgIndex);
        int leftColor = getCellSkyColor(leftBgIndex);
        int rightColor = getCellSkyColor(rightBgIndex);
        CellBackground b = new CellBackground();
        if(leftColor != bgColor) {
            b.leftColor = bgColor;
            b.leftImage = R.drawable.sky_semi_transp_opaque_gradient;
        }
        if(rightColor != bgColor) {
            b.rightColor = rightColor;
            b.rightImage = R.drawable.sky_trasp_semi_transp_gradient;
        }
        return b;
    }

    /**
     * Attaches a MomentWeather to each cell for the sky colours. The calendar sits at the local
     * day start with the cell's whole hour (2.4 becomes 2), then converts to GMT with the moment's
     * zone. The current cell takes live weather and the others take forecast weather. Past cells
     * without forecast weather fall back to the nearest forecast point, then to live weather,
     * while future cells without it keep null.
     */
    private void loadWeatherForCells() {
        long dayStart = TimeUtil.getDayStart(momentMillis);
        float timeZone = moment.getTimeZone();
        Calendar cal = rs.lib.time.CalendarUtil.createCalendar();
        cal.setTimeInMillis(dayStart);
        int n = cells.length;
        for(int i = 0; i < n; i++) {
            cal.set(Calendar.HOUR_OF_DAY, (int)cells[i].hour);
            long timeStart = TimeUtil.localToGmt(cal.getTimeInMillis(), timeZone);
            Location l = location;
            MomentWeather w = null;
            boolean isCurrent = i == currentIndex;
            boolean isPast = i < currentIndex;
            if(isCurrent){
                w = l.weather.current.weather;
            }
            else {
                w = WeatherColors.findForecastWeather(l.weather.forecast, timeStart);
                if(w == null && isPast) {
                    MomentWeather weather = findWeatherAt(l.weather.forecast, timeStart);
                    w = weather != null ? weather : l.weather.current.weather;
                }
            }
            cells[i].weather = w;
        }
    }

    /**
     * Falls back from an exact lookup to a nearest-point scan that expects points sorted by start.
     * It returns the point covering the time, the first point when the time lies before all
     * points, or between two points the one with the nearer edge, with ties going to the earlier.
     * Previous end 10:00, next start 13:00 and time 11:00 give 1 h against 2 h, so the previous
     * point wins. A time after the last point, or an empty list, returns null.
     */
    private MomentWeather findWeatherAt(ForecastWeather fw, long timeStart) {
        List<WeatherPoint> points = fw.forecastPoints;
        MomentWeather w = fw.findWeatherForGmt(timeStart);
        if(w != null) {
            return w;
        }

        int n = points.size();
        WeatherPoint lastPoint = null;
        for (int i = 0; i < n; i++) {
            WeatherPoint p = points.get(i);
            if (timeStart >= p.getStart() && timeStart <= p.getEnd()) {
                return p.getWeather();
            }
            if(timeStart < p.getStart()) {
                if(lastPoint == null) {
                    return p.getWeather();// return first point
                }
                long distToLastEnd = timeStart - lastPoint.getEnd();
                long distToNextStart = p.getStart() - timeStart;
                if (distToLastEnd <= distToNextStart) {
                    return lastPoint.getWeather();
                }
                return p.getWeather();
            }
            lastPoint = p;
        }
        return w;
    }

    /**
     * Image and colour for a cell's left and right halves; -1 marks a side with nothing set.
     */
    private static class CellBackground {
        public int leftColor = -1;
        public int leftImage = -1;

        public int rightColor = -1;
        public int rightImage = -1;
    }


    /**
     * Copies the overlay images and colour filters into the background view, -1 values included.
     */
    private static void applyForeground(RemoteViews view, CellBackground b) {
        view.setImageViewResource(R.id.left_foreground , b.leftImage);
        WidgetViewUtils.setColorFilter(view, R.id.left_foreground, b.leftColor);
        view.setImageViewResource(R.id.right_foreground, b.rightImage);
        WidgetViewUtils.setColorFilter(view, R.id.right_foreground, b.rightColor);
    }

    /**
     * Sets the shared tracker to the cell's GMT time and reports night when the sun's altitude at
     * the location is negative; the tracker keeps whatever time the last call set.
     */
    private boolean isSunBelowHorizon(int i) {
        LocationInfo inf = location.getInfo();
        sunCalc.setTime(cellTimeMillis(i));
        return sunCalc.sunHorizontalAt(inf.getEarthPosition()).altitude < 0;
    }

    /**
     * Builds one cell's child view. The label, temperature and icon steps read currentIndex and
     * cells, so update() must have set them. The view is saved in the cell so that showIcons can
     * add the icon later.
     */
    private void addCell(RemoteViews view, Cell cell, int index) {
        RemoteViews cellView = new RemoteViews(context.getPackageName(), settings.timeBarLayout);
        setTimeLabel(cellView, index);
        setTemperature(cellView, index);
        setCellIcon(cellView, index);
        if(showBackground) {
            addBackgroundHolder(cellView, cell, index, currentIndex);
        }
        // A cell is selected when the moment's hour equals its hour exactly, or when hourToIndex
        // put the moment in the 24:00 cell. With 9 cells any hour of 22.25 or later maps to index
        // 8, so 23:00 selects it.
        boolean selected = TimeUtil.getHours(momentMillis) == cells[index].hour;
        if(cells[index].hour == 24 && nowIndex == index) {
            selected = true;
        }
        // The highlight applies only when a specific moment was chosen, that is, when nowIndex is
        // not -1.
        boolean activateSelection = nowIndex != -1 && selected;
        setCellStyle(cellView, R.id.cell, index, activateSelection);

        Integer bgc = settings.backgroundColor;
        // A solid parent background is set only when transparency is off.
        if(bgc != null && !settings.useTransparency) {
            WidgetViewUtils.setBackgroundColor(cellView, R.id.cell_parent, bgc);
        }
        setCellClickIntent(cellView, index);

        WidgetViewUtils.setBackgroundColor(cellView, R.id.cell, settings.dayBackground);
        cells[index].views = cellView;
        view.addView(R.id.timeBar_row, cellView);
    }

    /**
     * Appends a degree sign only when the current unit system reports it has none.
     */
    private String formatTemperature(float temperature) {
        UnitManager unitManager = UnitManager.getInstance();
        String s = unitManager.formatValue("temperature", temperature, false);
        if(!UnitManager.getInstance().getCurrentSystem().hasDegreeSign()) {
            s += "\u00B0";
        }
        return s;
    }

    /**
     * Past cells get no click intent. timeV stays 0 for the current cell and is the cell's
     * local-time millis for later cells. The 24:00 cell moves back one minute, to 23:59 of the
     * same day, instead of the next midnight.
     */
    private void setCellClickIntent(RemoteViews cellView, int cellIndex) {
        boolean isPast = cellIndex < currentIndex;
        if(isPast) return;
        if(!clickable) return;

        long timeV = 0;
        boolean isFuture = cellIndex > currentIndex;
        if(isFuture) {
            long dayStart = TimeUtil.getDayStart(momentMillis);
            float hour = cells[cellIndex].hour;
            if(hour == 24) {
                hour -= 1f /60;
            }
            timeV = dayStart + (long)(hour * 3600000f);
        }
        // && binds tighter than ||, so the current cell is selected when no moment is chosen, and
        // otherwise the moment's cell is.
        boolean isSelected = cellIndex == currentIndex && nowIndex == -1 || cellIndex == nowIndex;
        cellView.setOnClickPendingIntent(R.id.cell, clickIntents.create(cellIndex, isSelected, location.getInfo(), timeV));
    }

    /**
     * Formats a cell hour placed on today's date. In 24-hour mode the 24 cell is forced to read
     * 24:00. In 12-hour mode whole hours are rewritten, and fractional hours keep the formatter's
     * text.
     */
    private String formatHourLabel(float hour) {
        TimeFormatter f = App.getInstance().getTimeFormatter();
        long currentMillis = TimeUtil.setHours(TimeUtil.getDayStart(TimeUtil.now()), hour);
        boolean is24 = f.is24Hour();
        String label = f.formatTime(currentMillis, false, true);
        
        if(is24) {
            if(hour == 24) {
                label = "24:00";
            }
        }
        else {
            boolean isAm = TimeUtil.getHours(currentMillis) < 12;
            int k = TimeUtil.getMinute(currentMillis);
            if(k == 0) {
                // on the full hour show the hour with the AM/PM marker before noon
                // and the hour with ":00" after it
                label = f.formatHour(currentMillis);
                if(isAm) {
                    label += " " + f.formatAmPm(currentMillis);
                }
                else {
                    label += ":00";
                }
            }
        }
        return label;
    }

    private void addBackgroundHolder(RemoteViews cellView, Cell cell, int index, int current) {
        RemoteViews bg = createBackgroundView(index, current);
        cellView.removeAllViews(R.id.background_holder);
        cellView.addView(R.id.background_holder, bg);
    }

    /**
     * Layers an opaque base from buildSimpleBackground under the gradient overlays from
     * buildTransitionBackground, inside the cell background layout.
     */
    protected RemoteViews createBackgroundView(int index, int current) {
        RemoteViews bg = new RemoteViews(context.getPackageName(), R.layout.forecast_notification_time_cell_background);
        CellBackground bgOpaque = buildSimpleBackground(index, current);
        CellBackground bgFore = buildTransitionBackground(index, current);
        applyBackgroundImages(bg, bgOpaque);

        if(bgFore != null){
            applyForeground(bg, bgFore);
        }
        return bg;
    }

    private static void applyBackgroundImages(RemoteViews cellView, CellBackground b) {
        cellView.setImageViewResource(R.id.left_background , b.leftImage);
        WidgetViewUtils.setColorFilter(cellView, R.id.left_background, b.leftColor);

        cellView.setImageViewResource(R.id.right_background, b.rightImage);
        WidgetViewUtils.setColorFilter(cellView, R.id.right_background, b.rightColor);
    }

    /**
     * Opaque base halves with the plain sky image. The left half takes the left neighbour's
     * colour, and the right half takes this cell's own colour. Past and current cells read the
     * current cell for both halves.
     */
    private CellBackground buildSimpleBackground(int i, int current) {
        boolean isPast = i < current;
        boolean firstCell = i == 0;
        boolean isCurrent = i == current;
        int bgIndex = isPast ? current : i;
        int leftBgIndex = (isPast || isCurrent) ? current : firstCell ? 0 : i - 1;

        int bgColor = getCellSkyColor(bgIndex);
        int leftColor = getCellSkyColor(leftBgIndex);

        CellBackground res = new CellBackground();
        if(leftColor == bgColor) {
            res.leftColor = bgColor;
            res.leftImage = R.drawable.sky_opaque;
        }
        else {
            res.leftImage = R.drawable.sky_opaque;
            res.leftColor = leftColor;
        }

        res.rightColor = bgColor;
        res.rightImage = R.drawable.sky_opaque;

        return res;
    }

    /**
     * With transparency, the cell image gets settings.alpha and the background colour as an opaque
     * colour filter. On other days currentIndex is -1, so every cell's alpha moves 0.2 toward the
     * middle: 0.8 becomes 0.6, and 0.3 becomes 0.5. A selected cell overrides both with alpha 0.8
     * and a fixed colour. Rounded images go only to the first and last cells. Without
     * transparency, solid colours are set on the container and root instead.
     */
    protected void setCellStyle(RemoteViews cellView, int cellId, int index, boolean activateSelection) {
        if(settings.useTransparency) {
            float alpha = settings.alpha;
            if (index != currentIndex &&  (!moment.isToday())) {
                if(alpha > 0.6f) {
                    alpha -= 0.2f;
                }
                else {
                    alpha += 0.2f;
                }
            }
            int color = settings.backgroundColor;
            if(activateSelection) {
                alpha = 0.8f;
                color = 0x117EB1;
            }
            cellView.setInt(cellId, "setAlpha", (int) (255 * alpha));
            cellView.setInt(cellId, "setColorFilter", 0xff000000 | color);
            if(settings.roundedCorners && index == 0) {
                cellView.setImageViewResource(cellId, R.drawable.widget_rect_background_left_bottom_rounded);
            }
            else if(settings.roundedCorners && index == cells.length - 1) {
                cellView.setImageViewResource(cellId, R.drawable.widget_rect_background_right_bottom_rounded);
            }
            else {
                cellView.setImageViewResource(cellId, R.drawable.widget_rect_background);
            }
        }
        else {
            cellView.setInt(R.id.day_container, "setBackgroundColor", settings.backgroundColor);
            WidgetViewUtils.setBackgroundColor(cellView, R.id.cell_root, settings.backgroundColor);
        }
    }

    public Context getContext() {
        return context;
    }

    /**
     * One time slot of the bar: its hour, the weather and icon chosen for it, and the child views
     * built by addCell.
     */
    private static class Cell {
        public RemoteViews views;
        int index = 0;
        public int iconId = -1;
        public float offset = Float.NaN;
        float hour = 0;
        String label ="";
        public MomentWeather weather;
        public boolean precipitation;


        public Cell(int index, int n) {
            this.index = index;
            initHour(n);
        }

        public void initHour(int n) {
            iconId = -1;
            hour = 24f * index/(n - 1);
            offset = Float.NaN;
            label ="";
        }
    }

    private int getWeatherIconId(String weatherId, boolean isNight) {
        if(weatherId == null) return -1;
        return iconPicker.convertForDayTime(weatherId, isNight);
    }

    /**
     * Scales the hour over 25 rather than 24 and truncates. With 9 cells, hour 14.5 gives 14.5 /
     * 25 * 9 = 5.22, so index 5, whose cell hour is 15. Hours below 25 stay below padding.
     */
    private int hourToIndex(float hour) {
        int n = (int)((hour / 25f) * settings.padding);
        return n;
    }

    /**
     * Same spacing as Cell.initHour: index 4 of 9 cells gives 4 / 8 * 24 = 12.
     */
    private float indexToHour(int i) {
        float h = (float) i / (settings.padding - 1) * 24f;

        return h;
    }

    /**
     * Must be set before update(), since it decides both weather visibility and the offer panel.
     */
    public void setLimited(boolean limited) {
        this.limited = limited;
    }
}
