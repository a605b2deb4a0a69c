/*
 * Renders one day cell: inflates its layout, fills name, temperature and icon, applies the
 * background, and attaches an optional click intent. The background is a tinted image when
 * useImage is set, otherwise a background colour on the container. Setters configure state before
 * getRemoteViews, and subclasses reuse applyIcon.
 */
package yo.widget.forecast.cell;

import android.app.PendingIntent;
import android.view.View;
import android.widget.RemoteViews;

import app.ui.widget.DensityUtil;
import yo.app.R;
import yo.widget.WidgetIconHelper;
import yo.widget.remote.WidgetViewUtils;

public class DayCell extends BaseCell
{
    public boolean iconVisible = true;
    public String weatherIcon;
    /**
     * Added to the icon set's base id to pick the weather icon.
     */
    public int iconOffset;
    protected int temperatureTextSize = 12;
    protected boolean dayVisible;
    protected int dayValue;
    protected boolean useImage;
    protected CharSequence dayName;
    protected CharSequence temperature;
    protected PendingIntent clickIntent;
    protected int dayNameTextSize = 10;
    private int selectedTextColor;
    private boolean highlighted;
    private boolean enabled;
    /**
     * position and cellCount together decide whether explicit text sizes are applied in
     * fillContent.
     */
    protected int position = 0;
    protected int cellCount = -1;
    private boolean useSelectedColor;

    public DayCell()
    {
    }

    @Override
    public RemoteViews getRemoteViews()
    {
        // layout must have been set through setLayout, or the inflation has no valid resource.
        RemoteViews rv = new RemoteViews(context.getPackageName(), layout);

        fillContent(rv);
        applyIcon(rv, dayVisible);

        if (clickIntent != null) {
            rv.setOnClickPendingIntent(R.id.day_container, clickIntent);
        }

        // When the day view is shown, dayValue is painted as its background colour.
        if (dayVisible) {
            WidgetViewUtils.setBackgroundColor(rv, R.id.day, dayValue);
        }

        return rv;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDayVisible(boolean dayVisible) {
        this.dayVisible = dayVisible;
    }

    public void setDayValue(int dayValue) {
        this.dayValue = dayValue;
    }

    public void setUseImage(boolean useImage) {
        this.useImage = useImage;
    }

    public void setTemperature(CharSequence temperature) {
        this.temperature = temperature;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public void setUseSelectedColor(boolean useSelectedColor) {
        this.useSelectedColor = useSelectedColor;
    }

    public void setIconVisible(boolean iconVisible) {
        this.iconVisible = iconVisible;
    }

    private void fillContent(RemoteViews rv)
    {
        // With getDetailedCellCount returning 3, positions 0–2 get explicit text sizes and
        // position 3 keeps the layout's sizes.
        boolean shouldShowDetails = position < DensityUtil.getDetailedCellCount(context, cellCount);
        applyTextColor(rv, R.id.day_name);
        rv.setTextViewText(R.id.day_name, dayName);
        if (shouldShowDetails) WidgetViewUtils.setTextSize(rv, R.id.day_name, dayNameTextSize);

        rv.setTextViewText(R.id.day_temperature, temperature);
        rv.setTextColor(R.id.day_temperature, textColor);
        // The temperature view is always made visible, even when its text is null.
        rv.setViewVisibility(R.id.day_temperature, View.VISIBLE);
        if (shouldShowDetails) {
            WidgetViewUtils.setTextSize(rv, R.id.day_temperature, temperatureTextSize);
        }

        // INVISIBLE rather than GONE keeps the icon's space, so cells stay aligned.
        int visibility = iconVisible ? View.VISIBLE : View.INVISIBLE;
        rv.setViewVisibility(R.id.day_weather_icon, visibility);
        if (visibility == View.VISIBLE) {
            int iconId = WidgetIconHelper.getIconForStyle(weatherIcon);
            WidgetIconHelper.applyIconStyle(rv, R.id.day_weather_icon, weatherIcon, iconId + iconOffset);
        }
    }

    protected void applyTextColor(RemoteViews rv, int id) {
        int color = textColor;
        // When enabled, the selected colour replaces the normal text colour.
        if (useSelectedColor) color = selectedTextColor;
        rv.setTextColor(id, color);
    }

    protected void applyIcon(RemoteViews rv, boolean hasDescription)
    {
        if (useImage) {
            // alpha is treated as a 0–1 fraction here, so 0.8 becomes 204.
            WidgetViewUtils.setAlpha(rv, R.id.day, (int) (alpha * 255));
            // Forcing the top byte to 0xff makes the tint opaque, so transparency comes only from
            // the alpha set above.
            WidgetViewUtils.setColorFilter(rv, R.id.day, 0xff000000 | backgroundColor);

            rv.setImageViewResource(R.id.day, backgroundRes);
        }
        else {
            // Without an image, the plain colour goes on the container instead of the day view.
            WidgetViewUtils.setBackgroundColor(rv, R.id.day_container, backgroundColor);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setClickIntent(PendingIntent clickIntent) {
        this.clickIntent = clickIntent;
    }

    public void setDayName(CharSequence dayName) {
        this.dayName = dayName;
    }
}
