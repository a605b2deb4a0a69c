/*
 * A plain holder passed by ForecastBuilder to CellBuilder, which sets only iconSet on it.
 */
package yo.widget.forecast.cell;

/**
 * Style of the forecast time bar: how many hour cells span the day, the cell style and icon set.
 */
public class NotificationStyler {
	/**
	 * Cells from 0:00 to 24:00 inclusive; 9 gives one every 3 hours.
	 */
	public int cellCount = 9;
	public int styleId;
	public String iconSet;
}
