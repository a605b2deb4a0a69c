/*
 * Holds a snow level that is NaN when absent. The level is kept in step with the common entity
 * fields through clear, JSON reading and writing, and copying.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoDataEntity;

public class Snow extends YoDataEntity {
    public float level;

    @Override
    public void clear() {
        super.clear();
        level = Float.NaN;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        level = JsonUtil.getFloat(json, "level");
    }

    public void setContent(Snow content) {
        super.setDataEntity(content);
        level = content.level;
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putDouble(out, "level", level);
        return out;
    }

    @Override
    public String toString() {
        // Only the level is printed; the base entity fields are left out.
        return "level= " + level;
    }
}
