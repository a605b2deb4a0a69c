/*
 * Base for weather data that reads and writes itself as JSON and reports its update time.
 */
package yo.lib.model.weather;

import org.json.JSONObject;

public abstract class WeatherModel {

    public abstract void readJson(JSONObject r);

    public abstract void writeJson(JSONObject r);

    public abstract long getUpdateTime();

}
