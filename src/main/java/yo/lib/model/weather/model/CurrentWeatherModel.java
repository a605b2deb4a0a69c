/*
 * Wraps one MomentWeather as a WeatherModel, handing JSON reading and writing to it and reporting
 * its update time.
 */
package yo.lib.model.weather.model;

import org.json.JSONObject;

import yo.lib.model.weather.WeatherModel;

public class CurrentWeatherModel extends WeatherModel {
    public MomentWeather weather = new MomentWeather();

    @Override
    public void readJson(JSONObject json) {
        this.weather.readJson(json);
    }

    @Override
    public void writeJson(JSONObject json) {
        this.weather.writeJson(json);
    }

    @Override
    public long getUpdateTime() {
        return this.weather.updateTime.value;
    }
}
