/*
 * Holds one buildState result. Clock and am/pm sizes are in dp, the date size in pixels.
 */
package yo.widget.clock.text;

public class ClockWidgetState {
	public boolean isDaylight;
	public String timeZoneId;
	public String datePattern;
	public String locationName;
	public boolean hasLocation;
	public int clockTextSize;
	public int ampmTextSize;
	public int dateTextSize;
	public boolean showLocationLine;
}
