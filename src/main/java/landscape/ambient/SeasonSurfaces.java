/*
 * Maps the stage's current season to a ground surface name: "snow" in winter, "ground" otherwise.
 */
package landscape.ambient;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.yogl.stage.model.YoStageModel;

public class SeasonSurfaces {

public static String getGroundType (YoStageModel world) {
	String seasonId = world.getDay().getSeasonId(); 
	if (SeasonMap.SEASON_WINTER.equals(seasonId))
		return "snow";

	return "ground";
}
}
