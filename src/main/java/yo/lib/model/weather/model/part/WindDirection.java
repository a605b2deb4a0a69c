/*
 * Adds a "variable" flag to a numeric wind direction. The flag is read from and written to JSON as
 * a boolean alongside the number, and it is false whenever the JSON is null or lacks the flag.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoNumber;

public class WindDirection extends YoNumber {
	public boolean variable = false; 
	@Override
	public void clear() {
		super.clear();
		variable = false;
	}
	
	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		variable = value != null && JsonUtil.getBoolean(value, "variable", false);
	}
	
	public void setContent(WindDirection source) {
		super.setNumber(source);
		variable = source.variable;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
		JsonUtil.putBoolean(value, "variable", variable);
		return value;
	}
}
