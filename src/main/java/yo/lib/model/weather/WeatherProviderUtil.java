package yo.lib.model.weather;

/**
 * Short UI names for a few provider ids.
 */
public final class WeatherProviderUtil {

	/**
	 * Returns the UI name for the provider with the given id.
	 */
	public static String getNameForId(String id) {
		if ("yrno".equals(id)) {
			return "yr.no";
		}
		if ("nws".equals(id)) {
			return "NWS";
		}
		if ("owm".equals(id)) {
			return "OWM";
		}
		if ("metar".equals(id)) {
			return "Metar";
		}
		// Ids outside the four listed have no name here and give null.
		return null;
	}
}
