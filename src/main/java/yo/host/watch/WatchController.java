/*
 * Mirrors the home location's info and its cached weather to a paired watch through the Wearable
 * Data Layer. start() subscribes to location manager and weather cache events, sends the first
 * data, then attaches to the home's LocationInfo. The listener classes call back into onHomeChange
 * and putHomeInfo. putHomeInfo and putWeather serialize to JSON stored under the "json" key at
 * /home/locationInfo and /home/weather/<requestId>. sendRequest posts them, and sentHomeIds
 * records which home each weather request was last sent for, so a home switch resends only stale
 * entries.
 */
package yo.host.watch;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.json.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherModel;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;

public class WatchController {
    /**
     * Package-private so HomeInfoListener can read the current home's id. It is swapped by
     * onHomeChange.
     */
    LocationInfo homeInfo;
    /**
     * The listeners are kept as fields so the same instances can later be removed from the objects
     * they were added to.
     */
    private EventListener homeListener = new HomeLocationListener(this);
    private EventListener infoListener = new HomeInfoListener(this);
    private EventListener weatherListener = new HomeWeatherListener(this);
    private int requestCount = 0;
    // requestId -> homeId of the last weather sent for that request
    private HashMap<String, String> sentHomeIds = new HashMap();

    final void onHomeChange(String homeId) {
        AppLog.debug("onHomeChange(), homeId=" + homeId);
        // Detaches from the old home first, so its later changes no longer push data for a
        // location that is not the home anymore.
        this.homeInfo.onChange.remove(this.infoListener);
        this.homeInfo = LocationInfoCollection.geti().get(homeId);
        this.homeInfo.onChange.add(this.infoListener);
        this.putHomeInfo(homeId);
        String[] requestIds = WeatherRequest.WEATHER_REQUESTS.toArray(new String[0]);
        int count = requestIds.length;

        // A request is resent when its last sent home differs. With "current" mapped to "A" and a
        // new homeId "B", it is resent. A request with no entry yields null, which differs from
        // any non-null homeId, so it is sent too.
        for(int i = 0; i < count; ++i) {
            String requestId = requestIds[i];
            String sentHomeId = this.sentHomeIds.get(requestId);
            if (!GeneralUtils.equalsNullSafe(sentHomeId, homeId)) {
                this.putWeather(homeId, requestId);
            }
        }

    }

    /**
     * Sends the home info and current weather at start, then follows home changes and the home's
     * weather as it arrives; homeInfo must be set before onHomeChange runs.
     */
    public void start() {
        AppLog.debug("WatchController.onHostLoad()");
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        locationManager.onChange.add(this.homeListener);
        WeatherManager.geti().getCache().onWeatherChange.add(this.weatherListener);
        String homeId = locationManager.resolveHomeId();
        this.putHomeInfo(homeId);
        this.putWeather(homeId, "current");
        this.homeInfo = LocationInfoCollection.geti().get(homeId);
        this.homeInfo.onChange.add(this.infoListener);
    }

    public void putWeather(@NonNull String homeId, @NonNull String requestId) {
        // Only "current" and "forecast" are accepted. Any other id is tagged in Crashlytics and
        // rejected with IllegalArgumentException.
        if (!"current".equals(requestId) && !"forecast".equals(requestId)) {
            com.crashlytics.android.Crashlytics.setString("requestId", requestId);
            throw new IllegalArgumentException("Unexpected requestId");
        }
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        WeatherCache cache = WeatherManager.geti().getCache();
        String jsonText = null;
        WeatherRequest request = locationManager.createWeatherRequest(homeId, requestId);
        AppLog.debug("putWeather(), homeId=" + homeId + ", providerId=" + request.getProviderId());
        WeatherCacheEntity entity = cache.getEntity(request, false);
        // The payload is built only when a cache entity exists and holds a weather model. It has
        // homeId, downloadTime, the weather object, and httpHeaders.maxAge taken from the entity's
        // expire age.
        if (entity != null) {
            WeatherModel weatherModel = entity.getWeatherModel();
            if (weatherModel != null) {
                JSONObject jom = new JSONObject();
                JsonUtil.putString(jom, "homeId", homeId);
                JsonUtil.putLong(jom, "downloadTime", entity.getDownloadTimeAsDate());
                weatherModel.writeJson(JsonUtil.getOrCreateObject(jom, "weather", true));
                JsonUtil.putLong(JsonUtil.getOrCreateObject(jom, "httpHeaders", true), "maxAge", entity.getExpireAgeSec());
                try {
                    // Two-space indented text. A JSONException is reported and leaves jsonText
                    // null, which skips the send below.
                    jsonText = jom.toString(2);
                } catch (JSONException e) {
                    com.crashlytics.android.Crashlytics.logException(e);
                }
            }
        }
        // When nothing was sent, sentHomeIds stays unchanged, so a later home change tries this
        // request again.
        if (jsonText == null) {
            AppLog.debug("putWeather(), jsonText is null, skipped");
            return;
        }
        // Recorded before the send completes, so a failed put still counts as sent for this home.
        this.sentHomeIds.put(requestId, homeId);
        AppLog.debug("putWeather(), jsonText.length=" + jsonText.length());
        PutDataMapRequest dataRequest = PutDataMapRequest.create("/home/weather/" + requestId);
        dataRequest.getDataMap().putString("json", jsonText);
        this.sendRequest(dataRequest);
    }

    public void putHomeInfo(@NonNull String homeId) {
        LocationInfo home = LocationInfoCollection.geti().get(homeId);
        // An unknown home id is tagged in Crashlytics and raises IllegalStateException instead of
        // sending anything.
        if (home == null) {
            com.crashlytics.android.Crashlytics.setString("homeId", homeId);
            throw new IllegalStateException("homeInfo is null");
        } else {
            PutDataMapRequest request = PutDataMapRequest.create("/home/locationInfo");
            DataMap dataMap = request.getDataMap();
            JSONObject jom = new JSONObject();
            home.writeJson(jom);
            String jsonText = JsonUtil.toText(jom);
            AppLog.debug("putHomeInfo(), jsonText.length=" + jsonText.length());
            dataMap.putString("json", jsonText);
            // For a district, the parent city's info is added under "city" in the same DataMap, so
            // both reach the watch in one data item.
            if (home.getServerInfo().isDistrict()) {
                home = LocationInfoCollection.geti().get(home.getServerInfo().getCityId());
                jom = new JSONObject();
                home.writeJson(jom);
                jsonText = JsonUtil.toText(jom);
                AppLog.debug("putHomeInfo() for city, jsonText.length=" + jsonText.length());
                dataMap.putString("city", jsonText);
            }

            this.sendRequest(request);
        }
    }

    private void sendRequest(PutDataMapRequest pdmRequest) {
        Context context = AppHost.getInstance().getContext();
        PutDataRequest request = pdmRequest.asPutDataRequest();
        // Marks the item urgent so the Data Layer syncs it right away instead of batching it.
        request.setUrgent();
        DataClient dataClient = Wearable.getDataClient(context);
        // The listener keeps pdmRequest so its URI can be logged when the put completes.
        dataClient.putDataItem(request).addOnCompleteListener(new DataItemSendListener(this, pdmRequest));
    }
}
