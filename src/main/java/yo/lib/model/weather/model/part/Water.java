/*
 * Wraps a single swimming temperature number inside a data entity. clear, JSON reading, JSON
 * writing and copying are all passed down to that number.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoNumber;

public class Water extends YoDataEntity {

    public YoNumber swimmingTemperature = new YoNumber();

    @Override
    public void clear() {
        super.clear();
        swimmingTemperature.clear();
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        // The nested object under swimmingTemperature is handed to the number's own reader.
        JSONObject swimObject = JsonUtil.getObject(json, "swimmingTemperature");
        swimmingTemperature.reflectJson(swimObject);
    }

    public void setContent(Water content) {
        super.setDataEntity(content);
        // Copies the number's contents into the existing instance instead of sharing the other
        // object.
        swimmingTemperature.setNumber(content.swimmingTemperature);
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putObject(out, "swimmingTemperature", swimmingTemperature.toJson());
        return out;
    }

    @Override
    public String toString() {
        return "swimmingTemperature" + "  " + swimmingTemperature + "\n";
    }
}
