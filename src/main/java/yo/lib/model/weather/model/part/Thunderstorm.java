/*
 * Tracks whether a thunderstorm is present plus an optional rate. Presence is kept private behind
 * have and setHave.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoDataEntity;

public class Thunderstorm extends YoDataEntity {

    private boolean myHave = false;
    public Float rate = Float.NaN;

    @Override
    public void clear() {
        super.clear();
        myHave = false;
        rate = Float.NaN;
    }

    public boolean have() {
        return myHave;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        myHave = false;
        if (json != null) {
            // The "have" key is read with true passed as the fallback, while a null object leaves
            // the flag false.
            myHave = JsonUtil.getBoolean(json, "have", true);
        }
        rate = JsonUtil.getFloat(json, "rate");
    }

    public void setContent(Thunderstorm content) {
        super.setDataEntity(content);
        myHave = content.have();
        rate = content.rate;
    }

    public void setHave(boolean value) {
        // Setting the same value again changes nothing and leaves error as it was; an actual
        // change clears error.
        if (myHave == value) return;
        error = null;
        myHave = value;
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putBoolean(out, "have", myHave);
        JsonUtil.putDouble(out, "rate", rate);
        return out;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("have=").append(have());
        // A NaN rate is left out of the text.
        if (!Float.isNaN(rate)) sb.append(", rate=").append(rate);
        return sb.toString();
    }
}
