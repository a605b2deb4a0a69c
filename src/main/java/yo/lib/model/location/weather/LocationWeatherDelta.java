package yo.lib.model.location.weather;

/**
 * Flags for which weather parts changed; a new one is made for each change batch.
 */
public class LocationWeatherDelta {
	/**
	 * Whole weather changed
	 */
	public boolean all = false;
	/**
	 * Current weather changed
	 */
	public boolean current = false;
	/**
	 * Forecast weather changed
	 */
	public boolean forecast = false;

	@Override
	public String toString () {
		return "all=" + all + "\ncurrent=" + current + "\nforecast=" + forecast;
	}
}
