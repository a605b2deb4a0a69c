/*
 * Integer counterpart of YoNumber, using 0 instead of NaN for a missing or unreadable value. This
 * means a stored 0 cannot tell absent data from a real zero.
 */
package yo.lib.model.yodata;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * Entity that has data source, error information and numeric value.
 *
 */
public class YoInt extends YoDataEntity {
	public int value = 0;
	
	public YoInt() {
		super();
	}
	
	@Override
	public void clear() {
		super.clear();
		this.value = 0;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Blends linearly and truncates toward zero, then marks the result as provided. Example: 10
	 * toward 15 at t 0.5 gives 12.5, which becomes 12.
	 */
	public void interpolate(YoInt other, float t) {
		float v1 = this.value;
		float v2 = other.getValue();
		if (Float.isNaN(v1) || Float.isNaN(v2)) return;
		this.value = (int)(v1 + (v2 - v1) * t);
		this.error = null;
	}
	
	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		if (value == null) {
			this.value = 0;
		}
		else {
			String valueString = JsonUtil.getString(value, "value");
			if (valueString == null) {
				this.value = 0;
				return;
			}
			try {
				// Text such as "3.5" fails Integer.parseInt and falls back to 0.
				this.value = Integer.parseInt(valueString);
			} catch (NumberFormatException e) {
				this.value = 0;
			}
		}
	}
	
	public void setNumber(YoInt other) {
		this.value = other.getValue();
		this.error = other.error;
		this.source = other.source;
	}
	
	public void setValue(int value) {
		this.value = value;
		this.error = null;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
		JsonUtil.putInt(value, "value", this.value);
		return value;
	}
	
	@Override
	public String toString() {
		if (this.error == null) return Float.toString(getValue());
		return "" + getValue() + ", error  " + this.error; 
	}
}
