/*
 * Float value entity that uses NaN as "no number" for null JSON, a missing "value" or unparsable
 * text. setValue and interpolate null the error to mark data as provided, while setNumber copies
 * value, error and source as they are.
 */
package yo.lib.model.yodata;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * Entity that has data source, error information and numeric value.
 *
 */
public class YoNumber extends YoDataEntity {
	public float value = Float.NaN;
	
	public YoNumber() {
		super();
	}
	
	@Override
	public void clear() {
		super.clear();
		this.value = Float.NaN;
	}
	
	public float getValue() {
		return value;
	}
	
	/**
	 * If either side is NaN, nothing changes, not even error. Example: 10 toward 20 at t 0.25
	 * gives 12.5.
	 */
	public void interpolate(YoNumber other, float t) {
		float v1 = this.value;
		float v2 = other.getValue();
		if (Float.isNaN(v1) || Float.isNaN(v2)) return;
		this.value = (v1 + (v2 - v1) * t);
		this.error = null;
	}
	
	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		if (value == null) {
			this.value = Float.NaN;
		}
		else {
			String valueString = JsonUtil.getString(value, "value");
			if (valueString == null) {
				this.value = Float.NaN;
				return;
			}
			try {
				// The value is read as a string and parsed, so text that is not a number gives NaN
				// instead of an exception.
				this.value = Float.parseFloat(valueString);
			} catch (NumberFormatException e) {
				this.value = Float.NaN;
			}
		}
	}
	
	public void setNumber(YoNumber other) {
		this.value = other.getValue();
		this.error = other.error;
		this.source = other.source;
	}
	
	public void setValue(float value) {
		this.value = value;
		this.error = null;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
		JsonUtil.putDouble(value, "value", this.value);
		return value;
	}
	
	@Override
	public String toString() {
		if (this.error == null) return "" + getValue();
		return "" + getValue() + ", error  " + this.error; 
	}
}
