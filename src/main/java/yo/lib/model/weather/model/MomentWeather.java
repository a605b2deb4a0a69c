/*
 * Holds one moment's weather reading: temperature, sky, wind, water, humidity, pressure,
 * visibility, UV index, update time, provider and station. It also carries error, source, expired
 * and limited state. Dew point, feels-like temperature and visibility are built over the same
 * temperature, humidity, wind and sky objects this class owns. Every mutator calls invalidate, and
 * apply later revalidates those derived parts and dispatches onChange once. apply does nothing
 * while the state is still valid. readJson, setContent and clear each replace the content as a
 * whole.
 */
package yo.lib.model.weather.model;

import app.runtime.LoaderError;
import app.runtime.event.Signal;
import app.json.JsonUtil;

import java.util.Iterator;

import org.json.JSONObject;

import rs.lib.util.StringUtils;

import yo.lib.model.weather.model.part.DewPoint;
import yo.lib.model.weather.model.part.FeelsLikeTemperature;
import yo.lib.model.weather.model.part.Pressure;
import yo.lib.model.weather.model.part.SmartVisibility;
import yo.lib.model.weather.model.part.Water;
import yo.lib.model.weather.model.part.WeatherLink;
import yo.lib.model.weather.model.part.WeatherSky;
import yo.lib.model.weather.model.part.Wind;
import yo.lib.model.yodata.YoDataEntity;
import yo.lib.model.yodata.YoDate;
import yo.lib.model.yodata.YoInt;
import yo.lib.model.yodata.YoNumber;
import yo.lib.model.yodata.YoValue;

public final class MomentWeather {
    /**
     * Tells whether any weather data is present. It is false after clear, after a null or empty
     * read, and when "error" is the only key.
     */
    public boolean have;
    public YoNumber temperature;
    public WeatherSky sky;
    public Wind wind;
    public Water water;
    public YoNumber humidity;
    public Pressure pressure;
    public FeelsLikeTemperature feelsLikeTemperature;
    public SmartVisibility visibility;
    public YoDate updateTime;
    public YoInt ultraVioletIndex;
    public String providerId;
    public String stationId;
    public WeatherLink link;
    public Signal onChange;
    private LoaderError myError;
    private String mySource;
    private boolean myExpired;
    private boolean myLimited;
    /**
     * Starts true, so apply on a fresh object neither validates nor dispatches until something
     * invalidates.
     */
    private boolean myIsValid;
    public static float DEFAULT_CLOUD_TRANSITION_TIME_HOURS = 0.5F;
    public static float CURRENT_WEATHER_ADVANTAGE_RADIUS_HOURS = 2.0F;
    public DewPoint dewPoint;

    public MomentWeather() {
        this.have = false;
        this.myExpired = false;
        this.myLimited = false;
        this.myIsValid = true;
        this.temperature = new YoNumber();
        this.sky = new WeatherSky();
        this.wind = new Wind();
        this.water = new Water();
        this.humidity = new YoNumber();
        this.pressure = new Pressure();
        // The derived parts are built over these same instances. Other methods therefore copy
        // values into the fields rather than assigning new objects to them.
        this.dewPoint = new DewPoint(this.temperature, this.humidity);
        this.feelsLikeTemperature = new FeelsLikeTemperature(this.temperature, this.humidity, this.wind);
        this.visibility = new SmartVisibility(this.sky);
        this.ultraVioletIndex = new YoInt();
        this.updateTime = new YoDate();
        this.providerId = null;
        this.stationId = null;
        this.onChange = new Signal();
    }

    /**
     * A null object clears everything. Otherwise each part reflects its own sub-object, and a
     * missing key passes null to that part. feelsLike goes into the custom value and visibility
     * into its raw value.
     */
    public void readJson(JSONObject jMoment) {
        // Invalidating first ensures the next apply revalidates and fires onChange.
        this.invalidate();
        if (jMoment == null) {
            this.clear();
        } else {
            JSONObject jValue = JsonUtil.getObject(jMoment, "temperature");
            this.temperature.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "feelsLike");
            this.feelsLikeTemperature.getCustomValue().reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "sky");
            this.sky.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "wind");
            this.wind.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "water");
            this.water.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "humidity");
            this.humidity.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "pressure");
            this.pressure.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "visibility");
            this.visibility.raw.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "ultraVioletIndex");
            this.ultraVioletIndex.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "updateTime");
            this.updateTime.reflectJson(jValue);
            jValue = JsonUtil.getObject(jMoment, "provider");
            this.providerId = JsonUtil.getString(jValue, "id");
            jValue = JsonUtil.getObject(jMoment, "station");
            this.stationId = JsonUtil.getString(jValue, "id");
            // A null from hasKeys counts as no keys.
            Boolean b = JsonUtil.hasKeys(jMoment);
            this.have = b == null ? false : b;
            boolean error = jMoment.has("error");
            // Resetting here keeps an error from an earlier read from surviving a read without
            // one.
            this.myError = null;
            // When "error" is present, have becomes true only if a second key exists. The loop
            // sets it on reaching key two. For example, {"error":…} gives have=false, while
            // {"error":…,"temperature":…} gives have=true.
            if (error) {
                this.have = false;
                Iterator keyCollection = jMoment.keys();
                int n = 0;

                while(keyCollection.hasNext()) {
                    if (++n > 1) {
                        this.have = true;
                        break;
                    }

                    keyCollection.next();
                }

                jValue = JsonUtil.getObject(jMoment, "error");
                String id = JsonUtil.getString(jValue, "id");
                String message = JsonUtil.getString(jValue, "message");
                this.myError = new LoaderError(id, message);
            }

        }
    }

    public LoaderError getError() {
        return this.myError;
    }

    /**
     * An existing LoaderError is updated in place, so a reference obtained earlier from getError
     * sees the new id and message.
     */
    public void setError(String id, String message) {
        if (this.myError == null) {
            this.myError = new LoaderError(id, message);
        } else {
            this.myError.update(id, message);
        }

        this.invalidate();
    }

    public String getSource() {
        return this.mySource;
    }

    public void setSource(String source) {
        this.mySource = source;
        this.invalidate();
    }

    public YoNumber getTemperature1() {
        return this.temperature;
    }

    public final YoNumber getTemperature2() {
        return this.temperature;
    }

    /**
     * Builds a multi-line dump. It starts with "no weather" when have is false, then lists each
     * provided part, with sky and wind indented. It always ends with a blank line.
     */
    @Override
    public String toString() {
        StringBuilder bob = new StringBuilder();
        if (!this.have) {
            bob.append("no weather");
            bob.append("\n");
        }

        YoDataEntity e;
        if (this.temperature.isProvided()) {
            bob.append("temperature: " + Math.round(this.temperature.getValue()));
            bob.append("\n");
        }

        if (this.feelsLikeTemperature.isProvided()) {
            bob.append("feels like: " + Math.round(this.feelsLikeTemperature.getValue()));
            bob.append("\n");
        }

        e = this.sky;
        if (e.isProvided()) {
            bob.append("sky:\n" + StringUtils.indent("" + e));
            bob.append("\n");
        }

        e = this.wind;
        if (e.isProvided()) {
            bob.append("wind:\n" + StringUtils.indent("" + e));
            bob.append("\n");
        }

        e = this.water;
        if (e.isProvided()) {
            bob.append("water: " + e);
            bob.append("\n");
        }

        e = this.humidity;
        if (e.isProvided()) {
            bob.append("humidity: " + e);
            bob.append("\n");
        }

        e = this.pressure;
        if (e.isProvided()) {
            bob.append("pressure: " + e);
            bob.append("\n");
        }

        e = this.dewPoint;
        if (e.isProvided()) {
            bob.append("dew point: " + e);
            bob.append("\n");
        }

        e = this.visibility.raw;
        if (e.isProvided()) {
            bob.append("visibility: " + e);
            bob.append("\n");
        }

        e = this.ultraVioletIndex;
        if (e.isProvided()) {
            bob.append("uv:" + e);
            bob.append("\n");
        }

        if (this.myError != null) {
            bob.append("error: " + this.myError);
            bob.append("\n");
        }

        if (this.mySource != null) {
            bob.append("source: " + this.mySource);
            bob.append("\n");
        }

        e = this.updateTime;
        if (e.isProvided()) {
            bob.append("update time:" + e);
            bob.append("\n");
        }

        bob.append("\n");
        return bob.toString();
    }

    /**
     * Writes link only when set. Feels-like, dew point, error and source are not written, so
     * reading this output back restores neither them nor the feels-like value. Provider and
     * station are wrapped with YoValue under key "id", the form readJson reads them from.
     */
    public void writeJson(JSONObject json) {
        if (this.link != null) {
            JSONObject jValue = this.link.toJson();
            JsonUtil.putObject(json, "link", jValue);
        }

        JSONObject jValue;
        if (this.sky != null) {
            jValue = this.sky.toJson();
            JsonUtil.putObject(json, "sky", jValue);
        }

        jValue = this.temperature.toJson();
        JsonUtil.putObject(json, "temperature", jValue);
        jValue = this.wind.toJson();
        JsonUtil.putObject(json, "wind", jValue);
        jValue = this.water.toJson();
        JsonUtil.putObject(json, "water", jValue);
        jValue = this.humidity.toJson();
        JsonUtil.putObject(json, "humidity", jValue);
        jValue = this.pressure.toJson();
        JsonUtil.putObject(json, "pressure", jValue);
        jValue = this.visibility.raw.toJson();
        JsonUtil.putObject(json, "visibility", jValue);
        jValue = this.ultraVioletIndex.toJson();
        JsonUtil.putObject(json, "ultraVioletIndex", jValue);
        jValue = this.updateTime.toJson();
        JsonUtil.putObject(json, "updateTime", jValue);
        jValue = (new YoValue(this.providerId, "id")).toJson();
        JsonUtil.putObject(json, "provider", jValue);
        jValue = (new YoValue(this.stationId, "id")).toJson();
        JsonUtil.putObject(json, "station", jValue);
    }

    /**
     * Copies o's values into this object's own parts instead of sharing o's objects. providerId,
     * link, expired and limited are not copied.
     */
    public void setContent(MomentWeather o) {
        this.invalidate();
        this.temperature.setNumber(o.temperature);
        this.feelsLikeTemperature.setContent(o.feelsLikeTemperature);
        this.sky.setContent(o.sky);
        this.wind.setContent(o.wind);
        this.water.setContent(o.water);
        this.humidity.setNumber(o.humidity);
        this.pressure.setContent(o.pressure);
        // Visibility is cleared, refilled from o's raw value and validated at once, rather than
        // waiting for apply.
        this.visibility.clear();
        this.visibility.raw.set(o.visibility.raw);
        this.visibility.validate();
        this.ultraVioletIndex.setNumber(o.ultraVioletIndex);
        this.mySource = o.getSource();
        this.stationId = o.stationId;
        this.updateTime.setDate(o.updateTime);
        this.have = o.have;
        // Copies o's error through LoaderError's copy constructor, so a later setError on one
        // object does not change the other.
        this.myError = o.myError == null ? null : new LoaderError(o.myError);
    }

    public void dispose() {
    }

    /**
     * Leaves providerId, stationId, error, link, expired and limited untouched.
     */
    public void clear() {
        this.invalidate();
        this.temperature.clear();
        this.feelsLikeTemperature.clear();
        this.sky.clear();
        this.wind.clear();
        this.water.clear();
        this.humidity.clear();
        this.pressure.clear();
        this.visibility.raw.clear();
        this.ultraVioletIndex.clear();
        this.mySource = null;
        this.updateTime.clear();
        this.have = false;
    }

    public void invalidate() {
        this.myIsValid = false;
    }

    /**
     * Recomputes the derived parts from the current raw values and marks the state valid.
     */
    private void validate() {
        this.myIsValid = true;
        this.feelsLikeTemperature.validate();
        this.visibility.validate();
        this.dewPoint.validate();
    }

    public void apply() {
        if (this.myIsValid) {
            return;
        }

        this.validate();
        this.onChange.dispatch(null);
    }

    public boolean isExpired() {
        return this.myExpired;
    }

    /**
     * Both setters invalidate even when the value is unchanged, so the next apply always
     * dispatches onChange.
     */
    public void setExpired(boolean b) {
        this.myExpired = b;
        this.invalidate();
    }

    public void setLimited(boolean b) {
        this.myLimited = b;
        this.invalidate();
    }

    public boolean getLimited() {
        return this.myLimited;
    }

}
