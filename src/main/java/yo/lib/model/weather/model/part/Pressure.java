/*
 * Extends a number value with a pressure trend and a sea-level value, both NaN until read or
 * copied. clear, reflectJson, setContent and toJson each pass the base number to the parent and
 * then handle these two extras.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoNumber;

public class Pressure extends YoNumber {
    public float trend = Float.NaN;
    public float valueSea = Float.NaN;

    @Override
    public void clear() {
        super.clear();
        trend = Float.NaN;
        valueSea = Float.NaN;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        trend = JsonUtil.getFloat(json, "trend");
        // The JSON key is valueSea, unlike the snake_case keys used by sibling parts.
        valueSea = JsonUtil.getFloat(json, "valueSea");
    }

    public void setContent(Pressure content) {
        super.setNumber(content);
        trend = content.trend;
        valueSea = content.valueSea;
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putDouble(out, "trend", trend);
        JsonUtil.putDouble(out, "valueSea", valueSea);
        return out;
    }

    @Override
    public String toString() {
        return super.toString() + ", " + "trend" + "  " + trend + ", valueSea=" + valueSea;
    }
}
