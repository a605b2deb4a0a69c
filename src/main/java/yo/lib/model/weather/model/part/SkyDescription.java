/*
 * A sky description string plus a no-translate flag. The flag is read, written and copied together
 * with the text, and clear resets it to false.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.yodata.YoString;

public class SkyDescription extends YoString {

    private boolean myNoTranslate = false;

    @Override
    public void clear() {
        super.clear();
        myNoTranslate = false;
    }

    public boolean isNoTranslate() {
        return myNoTranslate;
    }

    @Override
    public void reflectJson(JSONObject json) {
        super.reflectJson(json);
        // The flag arrives as a string. Only a case-insensitive "true" gives true, and a null
        // string or a null object gives false.
        myNoTranslate = json != null && Boolean.parseBoolean(JsonUtil.getString(json, "no_translate"));
    }

    public void setContent(SkyDescription content) {
        super.setString(content);
        myNoTranslate = content.myNoTranslate;
    }

    public void setNoTranslate(boolean noTranslate) {
        myNoTranslate = noTranslate;
    }

    @Override
    public JSONObject toJson() {
        JSONObject out = super.toJson();
        JsonUtil.putBoolean(out, "no_translate", myNoTranslate);
        return out;
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append(' ').append(myNoTranslate).toString();
    }
}
