/*
 * Plain holder for a link's url, text and short text, with getters and setters. Its JSON mapping
 * uses the keys url, text and shortText.
 */
package yo.lib.model.weather.model.part;

import app.json.JsonUtil;

import org.json.JSONObject;

public class WeatherLink {

    private String myUrl = null;
    private String myText = null;
    private String myShortText = null;

    public String getShortText() {
        return myShortText;
    }

    public String getText() {
        return myText;
    }

    public String getUrl() {
        return myUrl;
    }

    public void readJson(JSONObject json) {
        if (json == null) {
            myUrl = null;
            myText = null;
            myShortText = null;
        }

        // All three fields are overwritten from the object on every call.
        myUrl = JsonUtil.getString(json, "url");
        myText = JsonUtil.getString(json, "text");
        myShortText = JsonUtil.getString(json, "shortText");
    }

    public void setShortText(String shortText) {
        myShortText = shortText;
    }

    public void setText(String text) {
        myText = text;
    }

    public void setUrl(String url) {
        myUrl = url;
    }

    public JSONObject toJson() {
        // Builds a new object on each call, so callers can change the result without touching this
        // link.
        JSONObject o = new JSONObject();
        JsonUtil.putString(o, "url", myUrl);
        JsonUtil.putString(o, "text", myText);
        JsonUtil.putString(o, "shortText", myShortText);
        return o;
    }

    @Override
    public String toString() {
        return "url=\"" + myUrl + "\", text=\"" + myText + "\", shortText=\"" + myShortText + "\"";
    }
}
