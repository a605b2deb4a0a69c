/*
 * Holds per-widget cell appearance values, filled in one step by create from widget settings and
 * the widget item.
 */
package yo.widget.forecast.cell;

import yo.widget.WidgetItem;
import yo.widget.WidgetSettings;

public class CellData
{
    public int type;
    public int detail;
    public float value;
    public int dayNumber;
    public int weatherId;
    public boolean ready;
    public boolean bold;
    public boolean hidden;
    public int dayPart;
    public String label;
    public boolean lightBackground;
    public boolean nightMode;

    public CellData()
    {
    }

    /**
     * Copies settings into fields as written: textColor goes into both detail and dayPart,
     * backgroundColor into dayNumber, boldFont into hidden, and showControls into nightMode. ready
     * is always true, and lightBackground is true only for theme 1 or 3.
     */
    public static CellData create(WidgetSettings provider, WidgetItem item) {
        CellData cellStyle = new CellData();
        cellStyle.type = provider.theme;
        cellStyle.value = provider.getBackgroundAlpha();
        cellStyle.detail = provider.textColor;
        cellStyle.dayNumber = provider.backgroundColor;
        cellStyle.dayPart = provider.textColor;
        cellStyle.label = provider.getIconSet();
        cellStyle.bold = provider.roundedCorners;
        cellStyle.weatherId = item.widgetId;
        cellStyle.nightMode = item.isShowControls();
        cellStyle.hidden = provider.boldFont;
        cellStyle.ready = true;
        cellStyle.lightBackground = cellStyle.type == 1 || cellStyle.type == 3;
        return cellStyle;
    }
}
