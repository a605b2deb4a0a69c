/*
 * Describes precipitation for one weather sample: a mode string, intensity, probability, rate,
 * daily total and a nested snow part. clear resets the numbers to NaN and the strings to null.
 * clear, reflectJson, toJson and setContent each walk the same fields plus the snow part, so a new
 * field must be added to all four.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

import yo.lib.model.yodata.YoDataEntity;

public class Precipitation extends YoDataEntity {

    /**
     * Can have values: "rain", "snow", "hail", "no"
     */
    public String mode;

    public float probability;

    /**
     * Can have values: "light", "regular", "heavy"
     */
    public String intensity;

    public float rate;

    public float dailyTotal;

    /**
     * Info about snow
     */
    public Snow snow = new Snow();

    @Override
    public void clear() {
        super.clear();
        mode = null;
        probability = Float.NaN;
        intensity = null;
        rate = Float.NaN;
        dailyTotal = Float.NaN;
        snow.clear();
    }

    /**
     * True for any non-null mode other than "no". An unrecognised mode counts here, while
     * isPrecipitation returns false for it because that checks only rain, snow and hail.
     */
    public boolean have() {
        return mode != null && !GeneralUtils.equalsNullSafe(mode, "no");
    }

    public boolean isHail() {
        return GeneralUtils.equalsNullSafe(mode, "hail");
    }

    public boolean isPrecipitation() {
        return isRain() || isSnow() || isHail();
    }

    public boolean isRain() {
        return GeneralUtils.equalsNullSafe(mode, "rain");
    }

    public boolean isSnow() {
        return GeneralUtils.equalsNullSafe(mode, "snow");
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        mode = json != null ? JsonUtil.getString(json, "mode") : null;
        probability = JsonUtil.getFloat(json, "probability");
        intensity = json != null ? JsonUtil.getString(json, "intensity") : null;
        rate = JsonUtil.getFloat(json, "rate");
        // The JSON key is daily_total, not the field name.
        dailyTotal = JsonUtil.getFloat(json, "daily_total");
        snow.reflectJson(JsonUtil.getOrCreateObject(json, "snow", false));
    }

    public void setContent(Precipitation content) {
        super.setDataEntity(content);
        mode = content.mode;
        probability = content.probability;
        intensity = content.intensity;
        rate = content.rate;
        dailyTotal = content.dailyTotal;
        // Snow is copied into the existing instance through its own setContent rather than by
        // sharing the other object.
        snow.setContent(content.snow);
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putString(out, "mode", mode);
        JsonUtil.putDouble(out, "probability", probability);
        JsonUtil.putString(out, "intensity", intensity);
        JsonUtil.putDouble(out, "rate", rate);
        JsonUtil.putDouble(out, "daily_total", dailyTotal);
        JsonUtil.putObject(out, "snow", snow.toJson());
        return out;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Mode is always printed, even when null. The other fields appear only when set: NaN marks
        // unset numbers, null marks unset intensity, and isProvided decides for snow.
        sb.append("mode" + "  ").append(mode).append("\n");
        if (!Float.isNaN(probability)) {
            sb.append("probability" + "  ").append(probability).append("\n");
        }
        if (intensity != null) {
            sb.append("intensity" + "  ").append(intensity).append("\n");
        }
        if (!Float.isNaN(rate)) {
            sb.append("rate" + "  ").append(rate).append("\n");
        }
        if (!Float.isNaN(dailyTotal)) {
            sb.append("dailyTotal" + "  ").append(dailyTotal).append("\n");
        }
        if (snow.isProvided()) {
            sb.append("snow" + "  ").append(snow.toString());
        }
        return sb.toString();
    }
}
