/*
 * Maps a season id from one climate to the matching season in another. It uses a nested table
 * keyed by from-climate, then to-climate, then season id, which is built once on first use and
 * shared after that.
 */
package yo.lib.model.location.climate;

import java.util.HashMap;

public class ClimateUtil {
	private static HashMap<String, HashMap<String, ReflectionMap>> ourReflections;
	public static String CONTINENTAL = "continental";
	public static String MEDITERRANIAN = "mediterranian";
	public static String DEFAULT = ClimateUtil.CONTINENTAL;

	private static class ReflectionMap extends HashMap<String, String> {

	}

	/**
	 * The table is built lazily under the class lock, and later calls return the same instance.
	 * Only two pairs exist: continental to mediterranian and mediterranian to continental. The
	 * keys are string literals equal to the constants' current values.
	 */
	private static synchronized HashMap<String, HashMap<String, ReflectionMap>> getReflections() {
		if (ourReflections != null) return ourReflections;
		ourReflections = new HashMap<String, HashMap<String, ReflectionMap>>();
		ReflectionMap reflectionMap;
		{
			HashMap<String, ReflectionMap> reflectionMaps = new HashMap<String, ReflectionMap>();
			ourReflections.put("continental", reflectionMaps);
			reflectionMap = new ReflectionMap();
			reflectionMaps.put("mediterranian", reflectionMap);
			reflectionMap.put("winter", "winter");
			reflectionMap.put("spring", "spring");
			reflectionMap.put("summer", "summer");
			// Going from continental to mediterranian, both autumn and naked collapse to winter.
			reflectionMap.put("autumn", "winter");
			reflectionMap.put("naked", "winter");
		}

		{
			HashMap<String, ReflectionMap> reflectionMaps = new HashMap<String, ReflectionMap>();
			ourReflections.put("mediterranian", reflectionMaps);
			reflectionMap = new ReflectionMap();
			reflectionMaps.put("continental", reflectionMap);
			// Going from mediterranian to continental, winter becomes naked; autumn and naked have
			// no entry here.
			reflectionMap.put("winter", "naked");
			reflectionMap.put("spring", "spring");
			reflectionMap.put("summer", "summer");
		}
		return ourReflections;
	}

	/**
	 * Reflects seasonId from one climate to another.
	 *
	 * @throws RuntimeException if one or both climate id unknown
	 */
	public static String reflectSeasonId(String fromClimate, String toClimate, String seasonId) {
		// An unknown fromClimate fails with NullPointerException at the first get. A same-climate
		// or unknown toClimate reaches the explicit exception below. A season with no entry, such
		// as autumn from mediterranian to continental, returns null.
		ReflectionMap map = getReflections().get(fromClimate).get(toClimate);
		if (map == null) {
			throw new RuntimeException("\"to\" climate map is null, fromClimate=" + fromClimate + ", toClimate=" + toClimate + ", seasonId=" + seasonId);
		}
		return map.get(seasonId);
	}
}
