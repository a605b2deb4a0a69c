/*
 * String value entity whose value is null when the JSON is null or has no "value". setValue marks
 * it as provided even when the value is null.
 */
package yo.lib.model.yodata;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * Entity that has data source, error information and String value.
 *
 */
public class YoString extends YoDataEntity {
	private String myValue = null;
	
	public YoString() {
		super();
	}
	
	@Override
	public void clear() {
		super.clear();
		myValue = null;
	}
	
	/**
	 * Can be null for unexpected input data
	 */
	public String getValue() {
		return myValue;
	}
	
	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		myValue = value != null ? JsonUtil.getString(value, "value") : null;
	}
	
	public void setString(YoString other) {
		this.myValue = other.getValue();
		this.error = other.error;
		this.source = other.source;
	}
	
	public void setValue(String value) {
		this.myValue = value;
		this.error = null;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
		JsonUtil.putString(value, "value", myValue);
		return value;
	}
	
	@Override
	public String toString() {
		// Returns the raw value, so the result is null when no value is set.
		return myValue; 
	}
}
