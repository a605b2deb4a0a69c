/*
 * Turns forecast JSON into a chain of WeatherPoint intervals and can write the same structure
 * back. readJson first reads the url, provider, link and update time. It then makes one point from
 * each entry of intervals/interval and links each point to the next, so a point ends where the
 * next one starts. The last point's end comes from its entry's "finish". Points come from a
 * reusable cache whose tail goes back to zero on every read, so a new read overwrites the point
 * objects the previous list held. With debug logging on, cloud and intensity codes are checked
 * first. writeJson emits the structure with format "intervals".
 */
package yo.lib.model.weather.model;

import app.runtime.AppLog;
import app.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.time.TimeRange;
import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.weather.WeatherPoint;
import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.part.Precipitation;
import yo.lib.model.weather.model.part.WeatherLink;
import yo.lib.model.yodata.YoDate;
import yo.lib.model.yodata.YoValue;

public class ForecastWeatherModel extends WeatherModel {
    public long finish;
    public List<WeatherPoint> points = new ArrayList<>();
    public String providerId;
    public String url;
    /**
     * Set only by readJson, so getUpdateTime and writeJson need a prior successful read.
     */
    private YoDate myUpdateTime;
    private String finishDateString;
    public WeatherLink link;
    private TimeRange timeRange;
    /**
     * Entries below myForecastPointCacheTail are in use by the current read. Entries at or above
     * the tail can be handed out again.
     */
    public ArrayList<WeatherPoint> myForecastPointCache;
    public int myForecastPointCacheTail;

    public ForecastWeatherModel () {
        this.myForecastPointCacheTail = 0;
        this.myForecastPointCache = new ArrayList<>();
    }

    @Override
    public void readJson (JSONObject jForecast) {
        if (jForecast == null) {
            return;
        }

        if (jForecast.has("url")) {
            this.url = JsonUtil.getString(jForecast, "url");
        }

        // The check runs only when debug logging is on. An unexpected value throws
        // RuntimeException and aborts the whole read.
        boolean validate = AppLog.debugEnabled;
        if (validate) {
            // check cloud and precipitation intensity values of the incoming intervals
            JSONObject jIntervals = JsonUtil.getOrCreateObject(jForecast, "intervals", false);
            JSONArray jIntervalArray = JsonUtil.getOrCreateArray(jIntervals, "interval", false);

            if (jIntervalArray != null) {
                int n = jIntervalArray.length();

                for(int i = 0; i < n; ++i) {
                    JSONObject jInterval;
                    try {
                        // A JSONException while fetching an element is logged and ends the check
                        // loop. It does not fail the read.
                        jInterval = (JSONObject)jIntervalArray.get(i);
                    } catch (JSONException e) {
                        AppLog.logException(e);
                        break;
                    }

                    JSONObject jCloud = JsonUtil.getOrCreateObject(jInterval, "sky/clouds", false);
                    String cloud = JsonUtil.getString(jCloud, "value");
                    // A missing cloud value is allowed. Any other value outside the five Cwf cloud
                    // codes throws, and the message includes the url.
                    if (cloud != null && !GeneralUtils.equalsNullSafe(cloud, "clear") && !GeneralUtils.equalsNullSafe(cloud, "fair") && !GeneralUtils.equalsNullSafe(cloud, "partlyCloudy") && !GeneralUtils.equalsNullSafe(cloud, "mostlyCloudy") && !GeneralUtils.equalsNullSafe(cloud, "overcast")) {
                        throw new RuntimeException("unexpected cloud value, value=\"" + cloud + "\"\nurl=" + this.url);
                    }

                    JSONObject jPrecip = JsonUtil.getOrCreateObject(jInterval, "sky/precipitation", false);
                    if (jPrecip != null) {
                        String intensity = JsonUtil.getString(jPrecip, "intensity");
                        // The intensity must be one of the four Cwf intensity codes or absent.
                        if (intensity != null && !GeneralUtils.equalsNullSafe(intensity, "unknown") && !GeneralUtils.equalsNullSafe(intensity, "heavy") && !GeneralUtils.equalsNullSafe(intensity, "regular") && !GeneralUtils.equalsNullSafe(intensity, "light")) {
                            throw new RuntimeException("unexpected intensity value, value=\"" + intensity + "\"\nurl=" + this.url);
                        }
                    }
                }
            }
        }

        JSONObject jProvider = JsonUtil.getObject(jForecast, "provider");
        this.providerId = JsonUtil.getString(jProvider, "id");
        JSONObject jLink = JsonUtil.getObject(jForecast, "link");
        // Each read builds a fresh WeatherLink instead of updating the old one.
        this.link = new WeatherLink();
        this.link.readJson(jLink);
        this.myUpdateTime = new YoDate();
        this.myUpdateTime.reflectJson(JsonUtil.getObject(jForecast, "updateTime"));
        JSONObject jIntervals = JsonUtil.getOrCreateObject(jForecast, "intervals", false);
        JSONArray jIntervalArray = JsonUtil.getOrCreateArray(jIntervals, "interval", false);

        if (jIntervalArray != null) {
            ArrayList<WeatherPoint> pointCollection = new ArrayList<>();
            // Resetting the tail makes requestForecastPoint hand out cached points again, starting
            // from index 0.
            this.myForecastPointCacheTail = 0;
            WeatherPoint point1 = null;
            // point2 always holds the most recently created point, so the next entry can close it.
            WeatherPoint point2 = null;
            boolean first = true;
            int n = jIntervalArray.length();
            JSONObject jInterval = null;

            int i;
            for (i = 0; i < n; ++i) {
                try {
                    jInterval = (JSONObject)jIntervalArray.get(i);
                } catch (JSONException e) {
                    AppLog.logException(e);
                    break;
                }

                // Entries that carry an "unknown" key are skipped. Only entries without one become
                // points.
                String start = JsonUtil.getString(jInterval, "unknown");
                if (start == null) {
                    WeatherPoint p = this.requestForecastPointFromNode(jInterval);
                    // Each new point closes the previous one, taking its start as the previous
                    // end. For example, starts of 00:00 and 03:00 make the first interval end at
                    // 03:00.
                    if (point2 != null) {
                        point2.setEnd(p.getStart());
                        point2.setNext(p);
                        if (first) {
                            point1 = point2;
                            first = false;
                        }
                    }

                    pointCollection.add(p);
                    point2 = p;
                }
            }

            // jInterval stays null only when the array is empty or its first element cannot be
            // fetched. The read then stops and leaves points, timeRange and finish as they were.
            if (jInterval == null) {
                return;
            }

            // The last point has no successor, so its end is parsed from the "finish" of the last
            // entry examined.
            point2.setEnd(TimeUtil.parseGmt(JsonUtil.getString(jInterval, "finish")));
            point1 = pointCollection.get(0);
            this.points = pointCollection;
            // A zero first start or zero last end logs an error. timeRange and finish then keep
            // their previous values, while points is already replaced.
            if (point1.getStart() != 0L && point2.getEnd() != 0L) {
                this.timeRange = new TimeRange(point1.getStart(), point2.getEnd());
                // This overall finish comes from the intervals object itself, not from the last
                // entry. writeJson writes it to both places.
                this.finishDateString = JsonUtil.getString(jIntervals, "finish");
                this.finish = TimeUtil.parseGmt(this.finishDateString);
            } else {
                AppLog.error("ForecastWeather.update(), start or end time is missing");
            }
        }
    }

    @Override
    public long getUpdateTime() {
        return this.myUpdateTime.value;
    }

    /**
     * Reuses the cached point at the tail and clears its stale next link, or creates and caches a
     * new one. The tail always advances, so each call within one read gets a distinct object.
     */
    private WeatherPoint requestForecastPoint() {
        WeatherPoint p;
        if (this.myForecastPointCacheTail < this.myForecastPointCache.size()) {
            p = this.myForecastPointCache.get(this.myForecastPointCacheTail);
            p.setNext(null);
        } else {
            p = new WeatherPoint();
            this.myForecastPointCache.add(p);
        }

        ++this.myForecastPointCacheTail;
        return p;
    }

    private WeatherPoint requestForecastPointFromNode(JSONObject jInterval) {
        WeatherPoint p = this.requestForecastPoint();
        // Every entry must have "start". Without it the method throws with the entry's text, which
        // aborts readJson.
        String start = JsonUtil.getString(jInterval, "start");
        if (start == null) {
            throw new RuntimeException("start missing, n...\n" + JsonUtil.toText(jInterval));
        } else {
            // The raw start text is kept so pointsToJson can write back the exact input string.
            p.setStartText(start);
            p.setStart(TimeUtil.parseGmt(start));
            p.getWeather().readJson(jInterval);
            JSONObject jPrecip = JsonUtil.getOrCreateObject(jInterval, "sky/precipitation", false);
            if (jPrecip != null) {
                Precipitation precipitation = p.getWeather().sky.precipitation;
                JSONObject jAmount = JsonUtil.getObject(jPrecip, "amount");
                // The value is checked as present before getFloat reads it. A parsed NaN is then
                // ignored.
                if (jAmount != null && JsonUtil.getString(jAmount, "value") != null) {
                    float rainRate = JsonUtil.getFloat(jAmount, "value");
                    if (!Float.isNaN(rainRate)) {
                        // An intensity given in the data wins. Only a missing one is derived from
                        // the rain rate.
                        if (precipitation.intensity == null) {
                            precipitation.intensity = WeatherUtil.mapRainRateToIntensity(rainRate);
                        }

                        precipitation.rate = rainRate;
                    }
                }
            }

            // The weather was invalidated by readJson, so apply recomputes its derived values and
            // fires its onChange.
            p.getWeather().apply();
            return p;
        }
    }

    @Override
    public void writeJson(JSONObject json) {
        // Needs link and myUpdateTime, which only readJson sets.
        JSONObject p = new YoValue(this.providerId, "id").toJson();
        JsonUtil.putObject(json, "provider", p);
        p = this.link.toJson();
        JsonUtil.putObject(json, "link", p);
        p = this.myUpdateTime.toJson();
        JsonUtil.putObject(json, "updateTime", p);
        JsonUtil.putString(json, "format", "intervals");
        JSONObject jIntervals = new JSONObject();
        JSONArray jIntervalArray = new JSONArray();
        this.pointsToJson(jIntervalArray);
        JsonUtil.putString(jIntervals, "finish", this.finishDateString);
        JsonUtil.putArray(jIntervals, "interval", jIntervalArray);
        JsonUtil.putObject(json, "intervals", jIntervals);
        JsonUtil.putString(json, "url", this.url);
    }

    /**
     * Writes each point as its original start text plus its weather. Only the last element also
     * gets "finish", mirroring how readJson takes the last point's end.
     */
    private void pointsToJson(JSONArray intervalCollection) {
        int n = this.points.size();

        for(int i = 0; i < n; ++i) {
            JSONObject jInterval = new JSONObject();
            WeatherPoint p = this.points.get(i);
            JsonUtil.putString(jInterval, "start", p.getStartText());
            p.getWeather().writeJson(jInterval);
            if (i == n - 1) {
                JsonUtil.putString(jInterval, "finish", this.finishDateString);
            }

            intervalCollection.put(jInterval);
        }

    }
}
