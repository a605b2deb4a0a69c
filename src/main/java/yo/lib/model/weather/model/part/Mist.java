/*
 * Holds the mist kind as a single type string on top of the common data entity fields, and mirrors
 * it through clear, JSON reading and writing, and copying.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoDataEntity;

public class Mist extends YoDataEntity {

    public String type = null;

    @Override
    public void clear() {
        super.clear();
        type = null;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        // A null JSON object resets type to null.
        type = json != null ? JsonUtil.getString(json, "type") : null;
    }

    public void setContent(Mist content) {
        super.setDataEntity(content);
        type = content.type;
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putString(out, "type", type);
        return out;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("type=").append(type)
                .toString();
    }
}
