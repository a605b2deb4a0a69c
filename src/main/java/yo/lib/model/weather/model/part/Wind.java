/*
 * Groups wind speed, gust speed and direction. reflectJson reads the "speed", "gusts" and
 * "direction" objects, and toJson writes them back under the same keys. Gust speed is cleared
 * before each read, so a missing "gusts" object leaves it not provided.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoDataEntity;

public class Wind extends YoDataEntity {
	public WindSpeed speed;
	public WindSpeed gustsSpeed;
	public WindDirection direction;
	
	public Wind () {
		speed = new WindSpeed();
		gustsSpeed = new WindSpeed();
		direction = new WindDirection();
	}
	
	@Override
	public void clear() {
		super.clear();
		speed.clear();
		gustsSpeed.clear();
		direction.clear();
	}

	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		// After super has marked a null input as not provided, returning here leaves speed, gusts
		// and direction unchanged.
		if (value == null) return;
		
		JSONObject speedObject = JsonUtil.getOrCreateObject(value, "speed", false);
		speed.reflectJson(speedObject);
		gustsSpeed.clear();
		JSONObject gustsSpeedObject = JsonUtil.getOrCreateObject(value, "gusts", false);
		if (gustsSpeedObject != null) {
		    // When this lookup yields a string, only the gust "speed" number is taken and the gust
		    // error is nulled. Otherwise the gust object is read in full, error and source
		    // included.
		    String state = JsonUtil.getStringOrDefault(value, "gusts" , "speed");
		    if (state != null) {
		    	float gustsSpeedValue = JsonUtil.getFloat(gustsSpeedObject, "speed");
		        gustsSpeed.setValue(gustsSpeedValue);
		        gustsSpeed.error = null;
		    }
		    else {
		        gustsSpeed.reflectJson(gustsSpeedObject);
		    }
		}
		JSONObject directionObject = JsonUtil.getOrCreateObject(value, "direction", false);
		direction.reflectJson(directionObject);
	}
	
	public void setContent(Wind windParams) {
		super.setDataEntity(windParams);
		speed.setContent(windParams.speed);
		// setNumber copies value, error and source but not the calm flag that speed gets through
		// setContent.
		gustsSpeed.setNumber(windParams.gustsSpeed);
		direction.setContent(windParams.direction);
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
	
		JsonUtil.putObject(value, "speed", speed.toJson());
		JsonUtil.putObject(value, "direction", direction.toJson());
		JsonUtil.putObject(value, "gusts", gustsSpeed.toJson());

		return value;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		if (speed.isProvided()) b.append("speed  ").append(Math.round(speed.getValue())).append("\n");
		// The NaN check matters because Math.round of NaN is 0, which would print a false gust
		// speed of 0.
		if (gustsSpeed.isProvided() && !Float.isNaN(gustsSpeed.getValue())) b.append("gustsSpeed  ").append(Math.round(gustsSpeed.getValue())).append("\n");
		if (direction.isProvided() && !Float.isNaN(direction.getValue())) b.append("direction  ").append(direction).append("\n");
		return b.toString();
	}

	public static float WIND_SPEED_CALM = 0;

}
