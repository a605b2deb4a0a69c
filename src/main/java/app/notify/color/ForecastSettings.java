/*
 * Holds the layout resource ids, sizes, colours and flags that ForecastRemoteViews reads while
 * building a forecast row. equals compares every field, so two instances holding the same values
 * are equal.
 */
package app.notify.color;

import android.support.annotation.LayoutRes;

import rs.lib.util.GeneralUtils;

public class ForecastSettings {
    @LayoutRes
    public int forecastLayout;
    @LayoutRes
    public int todayLayout;
    @LayoutRes
    public int dayLayout;
    @LayoutRes
    public int timeBarLayout;
    public boolean showLocationName = true;
    public int columnCount;
    public int rowCount;
    public int padding = 9;
    public int defaultDayCount = 5;
    /**
     * Nullable, default 0. In transparent mode it feeds a colour filter with full alpha; in opaque
     * mode it is painted directly.
     */
    public Integer backgroundColor = 0;
    public boolean useTransparency;
    public int dayBackground;
    /**
     * In dp; a cell narrower than this in pixels gets the smaller text sizes.
     */
    public int threshold = 75;
    /**
     * Sizes applied only to narrow cells.
     */
    public int temperatureTextSize = 12;
    public int textSize = 10;
    public String iconSet;
    public boolean showTodayDate;
    public boolean showShadows;
    public int maxHeight;
    public boolean useFixedTemperature;
    public boolean showTimeBar = true;
    /**
     * Fraction from 0 to 1, scaled to 0–255 in applyCellBackground.
     */
    public float alpha;
    public boolean roundedCorners;
    /**
     * Null leaves the layouts' own text colour.
     */
    public Integer textColor;
    /**
     * Not nullable, so weekend day names always get this colour.
     */
    public int weekendColor;

    /**
     * An identical instance returns true at once. A null or non-ForecastSettings argument that is
     * not the same instance returns false; otherwise every field must match.
     */
    @Override
    public boolean equals(Object other) {
        // Object.equals is identity, so this is true only for the same instance.
        boolean r = super.equals(other);
        if (r || !(other instanceof ForecastSettings)) return r;
        // Uses non-short-circuit &, so every field is compared. Nullable fields that are null on
        // both sides count as equal.
        ForecastSettings s2 = (ForecastSettings) other;
        r =
                threshold == s2.threshold &
                        temperatureTextSize == s2.temperatureTextSize &
                        textSize == s2.textSize &
                        defaultDayCount == s2.defaultDayCount &
                        padding == s2.padding &
                        rowCount == s2.rowCount &
                        columnCount == s2.columnCount &
                        showTimeBar == s2.showTimeBar &
                        useFixedTemperature == s2.useFixedTemperature &
                        alpha == s2.alpha &
                        roundedCorners == s2.roundedCorners &
                        dayBackground == s2.dayBackground &
                        showTodayDate == s2.showTodayDate &
                        maxHeight == s2.maxHeight &
                        GeneralUtils.equalsNullSafe(iconSet, s2.iconSet) &
                        timeBarLayout == s2.timeBarLayout &
                        dayLayout == s2.dayLayout &
                        todayLayout == s2.todayLayout &
                        forecastLayout == s2.forecastLayout &
                        GeneralUtils.equalsNullSafe(backgroundColor, s2.backgroundColor) &
                        this.showShadows == s2.showShadows &
                        this.showLocationName == s2.showLocationName &
                        GeneralUtils.equalsNullSafe(this.textColor, s2.textColor) &
                        this.weekendColor == s2.weekendColor &
                        this.useTransparency == s2.useTransparency;
        return r;
    }
}
