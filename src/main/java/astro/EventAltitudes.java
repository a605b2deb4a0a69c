/*
 * Maps event names to the sine of a target altitude, building the table on the first sinAltitude
 * call; rise/set searches compare the sine of a body's altitude against these values.
 */
package astro;

import java.util.HashMap;
import java.util.Map;

public class EventAltitudes {
	public static String sunRiseSetEvent = "sunRiseSet";
	public static String humanDarkEvent = "humanDark";
	public static String moonRiseSetEvent = "moonRiseSet";
	private static Map<String, Double> altitudeTable = new HashMap();
	private static boolean initialized = false;

	// Fills the table with the sine of each event's target altitude (given in degrees)
	private static void initializeTable ()
	{
		Map<String, Double> map = new HashMap();
		// Degrees; -0.8333... is -50 arcminutes.
		map.put("sunRiseSet", -0.8333333333333334);
		map.put("moonRiseSet", 0.13333333333333333);
		map.put("civilianTwilight", -6.0);
		map.put("nauticalTwilight", -12.0);
		map.put("humanDark", 2.0);
		map.put("astronomicalTwilight", -18.0);
		for (String eventId : map.keySet()) {
			double h = map.get(eventId);
			altitudeTable.put(eventId, Math.sin(AngleMath.toRadians(h)));
		}
	}

	public static double sinAltitude (String eventId)
	{
		if (!initialized)
		{
			initializeTable();
			initialized = true;
		}
		Double r = altitudeTable.get(eventId);
		// An unknown event name throws with the name in the message rather than returning a
		// default.
		if (r == null) throw new RuntimeException("value is null, eventId=" + eventId);
		return r;
	}
}
