/*
 * Stores the ids of the current and forecast weather providers in the "weather" object of the
 * options; the setters must run on the main thread because they create that object and invalidate
 * the options.
 */
package yo.host.storage;

import org.json.JSONObject;

import app.json.JsonUtil;

public class WeatherOptions {


    public static void setCurrentProviderId(String value) {
        JsonUtil.putString(getWeatherJson(true), "currentProviderId", value);
        Options.getMainThreadInstance().invalidate();
    }

    public static void setForecastProviderId(String value) {
        JsonUtil.putString(getWeatherJson(true), "forecastProviderId", value);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * Invalidates as soon as it fetches with autoCreate, so each setter invalidates twice.
     */
    private static JSONObject getWeatherJson(boolean autoCreate) {
        JSONObject json = Options.getInstance(autoCreate).getJson();
        JSONObject result = JsonUtil.getOrCreateObject(json, "weather", autoCreate);
        if (autoCreate) {
            Options.getMainThreadInstance().invalidate();
        }
        return result;
    }
}
