/*
 * Holds a date both as the long from TimeUtil.parseGmt and as the raw string it came from. toJson
 * writes back the raw string, not the long, and a missing string gives 0.
 */
package yo.lib.model.yodata;

import app.json.JsonUtil;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;

public class YoDate extends YoDataEntity {
	public long value;
	private String dateString;
	
	public YoDate() {
		super();
	}
	
	@Override
	public void clear() {
		super.clear();
		this.value = 0;
		this.dateString = null;
	}
	
	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		dateString = JsonUtil.getString(value, "value");
		this.value = (dateString != null) ? TimeUtil.parseGmt(dateString) : 0;
	}
	
	/**
	 * Copies the long, error and source but not the raw string, so toJson keeps writing this
	 * object's own string.
	 */
	public void setDate(YoDate other) {
		this.value = other.value;
		this.error = other.error;
		this.source = other.source;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value =  super.toJson();
		JsonUtil.putString(value, "value", this.dateString);
		return value;
	}
	
	@Override
	public String toString() {
		return "" + TimeUtil.formatDate(this.value); 
	}
}
