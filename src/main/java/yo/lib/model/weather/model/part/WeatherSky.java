/*
 * Holds the sky part of a weather reading: a description, the current cloud mode and a next one,
 * precipitation, mist and thunderstorm, plus a phase that blends from clouds toward cloudsNext.
 * reflectJson fills each part from its nested JSON object, and toJson writes the same parts back
 * under the same keys. Neither method reads or writes cloudsNext or the phase, so those change
 * only through setContent, clear and setCloudsTransitionPhase. The cloud query methods read both
 * cloud values together with the phase to pick one mode or to weight a mode.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;
import rs.lib.util.StringUtils;

import yo.lib.model.yodata.YoDataEntity;

public final class WeatherSky extends YoDataEntity {
	/**
	 * Weight of cloudsNext in the blend, where 0 means only clouds counts. The setter does not
	 * clamp it, and clear resets it to 0.
	 */
	private float myCloudsTransitionPhase = 0;
	public SkyDescription description;
	public Clouds clouds;
	/**
	 * Marked transient and left out of toJson and reflectJson, so it is filled only by setContent.
	 */
	public transient Clouds cloudsNext;
	public Precipitation precipitation;
	public Mist mist;
	public Thunderstorm thunderstorm;

	public WeatherSky() {
		description = new SkyDescription();
		clouds = new Clouds();
		cloudsNext = new Clouds();
		precipitation = new Precipitation();
		mist = new Mist();
		thunderstorm = new Thunderstorm();
	}

	@Override
	public void clear() {
		super.clear();
		description.clear();
		clouds.clear();
		cloudsNext.clear();
		myCloudsTransitionPhase = 0;
		precipitation.clear();
		mist.clear();
		thunderstorm.clear();
	}
	
	/**
	 * Picks the mode the phase is nearer to. For example, phase 0.49 returns clouds, while 0.5
	 * returns cloudsNext, which may be null.
	 */
	public String getClosestCloudsMode() {
	    String clouds1 = clouds.getValue();
	    String clouds2 = cloudsNext.getValue();
	    float phase = getCloudsTransitionPhase(); 
	    if (phase < 0.5) return clouds1;
	    return clouds2;
	}
	
	/**
	 * Example: with clouds "clear", cloudsNext "overcast" and phase 0.3, "clear" gives 0.7,
	 * "overcast" gives 0.3 and any other mode gives 0. When both values equal the mode, the first
	 * branch wins and gives 1 - phase.
	 */
	public float getCloudModePhase(String cloudsMode) {
		String clouds1 = clouds.getValue();
		String clouds2 = cloudsNext.getValue();
		float phase = getCloudsTransitionPhase(); 
		if (GeneralUtils.equalsNullSafe(clouds1, cloudsMode)) {
			if (clouds2 != null) return 1 - phase;
			return 1;
		}
		if (GeneralUtils.equalsNullSafe(clouds2, cloudsMode)) {
			return phase;
		}
		return 0;
	}

	/**
	 * Returns current phase between clouds and cloudsNext.
	 */
	public float getCloudsTransitionPhase() {
		return myCloudsTransitionPhase;
	}

	/**
	 * Returns overcast clouds transition phase, towards overcast or away from it.
	 * When neither clouds nor cloudsNext is overcast returns 0.
	 */
	public float getOvercastTransitionPhase() {
		String clouds1 = clouds.getValue();
		String clouds2 = cloudsNext.getValue();
	    boolean isOvercast = GeneralUtils.equalsNullSafe(clouds1, "overcast");
	    boolean isOvercastNext = GeneralUtils.equalsNullSafe(clouds2, "overcast");
	    // At phase exactly 0, only the current clouds value counts, whatever cloudsNext holds.
	    if (myCloudsTransitionPhase == 0) {
	        return isOvercast ? 1 : 0;
	    }
	    else {
	        if (isOvercast || isOvercastNext) {
	            if (isOvercast && isOvercastNext) return 1;
	            // Example: "clear" to "overcast" at phase 0.25 gives 0.25, and "overcast" to
	            // "clear" at the same phase gives 0.75.
	            return isOvercastNext ? myCloudsTransitionPhase : 1 - myCloudsTransitionPhase;
	        }
	        else {
	            return 0;
	        }
	    }
	}
	
	public boolean isOvercast() {
	    String cloudsMode = clouds.getValue();
	    return GeneralUtils.equalsNullSafe(cloudsMode, "overcast");
	}

	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		description.reflectJson(JsonUtil.getOrCreateObject(value, "description", false));
		clouds.reflectJson(JsonUtil.getOrCreateObject(value, "clouds", false));
		// Throwing here stops the read, so precipitation, mist and thunderstorm keep whatever they
		// held before.
		if (GeneralUtils.equalsNullSafe("2", clouds.getValue())) {
		    throw new RuntimeException("unexpected clouds value, value=" + clouds.getValue());
		}
		precipitation.reflectJson(JsonUtil.getOrCreateObject(value, "precipitation", false));
		mist.reflectJson(JsonUtil.getOrCreateObject(value, "mist", false));
		thunderstorm.reflectJson(JsonUtil.getOrCreateObject(value, "thunderstorm", false));
        // Runs after clouds is read so that a thunderstorm overrides it. setValue also nulls the
        // clouds error, which makes clouds count as provided.
        if (thunderstorm.have()) {
            clouds.setValue("overcast");
        }
	}
	
	/**
	 * Sets normalized clouds transition phase 
	 */
	public void setCloudsTransitionPhase(float phase) {
		myCloudsTransitionPhase = phase;
	}

	public void setContent(WeatherSky sky) {
		// Marks the sky as provided and leaves source as it was, instead of copying the other
		// sky's error and source.
		error = null;
		description.setContent(sky.description);
		clouds.setString(sky.clouds);
		cloudsNext.setString(sky.cloudsNext);
		setCloudsTransitionPhase(sky.getCloudsTransitionPhase());
		precipitation.setContent(sky.precipitation);
		mist.setContent(sky.mist);
		thunderstorm.setContent(sky.thunderstorm);
	}

	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
		
		JsonUtil.putObject(value, "description", description.toJson());
		JsonUtil.putObject(value, "clouds", clouds.toJson());
		JsonUtil.putObject(value, "precipitation", precipitation.toJson());
		JsonUtil.putObject(value, "mist", mist.toJson());
        JsonUtil.putObject(value, "thunderstorm", thunderstorm.toJson());
		
		return value;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		
		// Lists only the provided parts, so a sky with none of them gives an empty string.
		if (description.isProvided()) b.append("description  ").append(description).append("\n");
		if (clouds.isProvided()) b.append("clouds  ").append(clouds).append("\n");
		if (precipitation.isProvided()) b.append("precipitation \n").append(StringUtils.indent(precipitation.toString())).append("\n");
		if (mist.isProvided()) b.append("mist  ").append(mist.toString()).append("\n");
		if (thunderstorm.isProvided()) b.append("thunderstorm  ").append(thunderstorm.toString()).append("\n");

		return b.toString();
	}
}
