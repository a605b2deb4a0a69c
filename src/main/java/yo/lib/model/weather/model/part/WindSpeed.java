/*
 * Adds a "calm" flag to a numeric wind speed. When the JSON marks the speed as calm, the number is
 * forced to the calm constant, and toJson always writes the flag back.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoNumber;

public class WindSpeed extends YoNumber {
	private static float SPEED_CALM = 0;
	
	public boolean calm = false; 
	@Override
	public void clear() {
		super.clear();
		calm = false;
	}
	
	@Override
	public void reflectJson(JSONObject value) {
		super.reflectJson(value);
		calm = false;
		if (value != null) {
            calm = JsonUtil.getBoolean(value, "calm", false);
            // The override happens after super has parsed "value", so it wins. setValue also nulls
            // the error, so a calm speed counts as provided even when the JSON carries an error.
            if (calm) setValue(SPEED_CALM);
		}
	}
	
	public void setContent(WindSpeed source) {
		super.setNumber(source);
		calm = source.calm;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject value = super.toJson();
		JsonUtil.putBoolean(value, "calm", calm);
		return value;
	}
}
