/*
 * Wraps a server location record (ServerLocationInfo) with local user overrides such as name,
 * ICAO, landscape, provider ids, season, station, and the auto-detected and demo flags. Getters
 * prefer the local value and fall back to the server record. Setters record changes in a pending
 * LocationInfoDelta through requestDelta, and apply() then hands that delta to onChange listeners
 * and clears it, so callers batch setters and call apply once. readJson and writeJson store both
 * parts in one JSON object, with server data under "server". Districts take their title and
 * landscape from their parent city, which must already be in the LocationInfoCollection singleton.
 */
package yo.lib.model.location;

import android.support.annotation.Nullable;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import astro.GeoLocation;
import app.runtime.event.EventDispatcher;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.json.JsonUtil;

import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.climate.SeasonMap;

/*
 Combined SERVER and LOCAL (fields).
 */
public class LocationInfo extends EventDispatcher {
    /**
     * Dispatched only from apply(), with a "change" ValueEvent carrying the pending delta.
     */
    public Signal onChange = new Signal();
    /**
     * Server data
     */
    private ServerLocationInfo myServerInfo;
    /**
     * Cached country id parsed from the path; once set it is never recomputed.
     */
    private String myCountryId;
    private String myName;
    private String myIcao;
    private String myLandscapeId;
    /**
     * Changes pending since the last apply(); null means nothing is pending. It is created lazily
     * by requestDelta.
     */
    private LocationInfoDelta myDelta;
    private String myCurrentProviderId;
    private String myForecastProviderId;

    /**
     * Location is auto-detected
     */
    private boolean myIsAutoDetected;
    private String mySeasonId;
    /**
     * 0 means not yet computed; otherwise 1 is left-hand and 2 is right-hand traffic, cached by
     * getTrafficSide.
     */
    private int myTrafficSide;
    private boolean myIsDemo = false;
    private StationInfo myStationInfo;

    /**
     * serverInfo may be null; isComplete reports that, and readJson creates one, but the
     * delegating getters need it to be set.
     */
    public LocationInfo(ServerLocationInfo serverInfo) {
        myServerInfo = serverInfo;
    }

    public void apply() {
        if (myDelta == null) {
            return;
        }
        ValueEvent event;
        // The delta is taken and cleared under the lock, and dispatch happens outside it, so a
        // setter called by a listener starts a fresh delta for the next apply.
        synchronized (this) {
            event = new ValueEvent("change", myDelta);
            myDelta = null;
        }
        onChange.dispatch(event);
    }

    /**
     * Subtitle is non-null if and only if current region is a district (has city parent).
     */
    public String formatSubtitle() {
        ServerLocationInfo info = getServerInfo();
        if (info.isDistrict()) {
            return getName();
        }
        return null;
    }

    /**
     * For a district the title is the parent city's name, e.g. district "X" in city "Y" gives
     * title "Y", subtitle "X" and combined "Y, X". Throws IllegalStateException if the city is not
     * in the collection.
     */
    public String formatTitle() {
        String title = getName();
        ServerLocationInfo info = getServerInfo();
        if (info.isDistrict()) {
            String cityId = info.getCityId();
            LocationInfo cityInfo = LocationInfoCollection.getInstance().get(cityId);
            if (cityInfo == null) {
                throw new IllegalStateException("cityInfo missing, cityId=" + cityId + ", id=" + getId());
            }
            title = cityInfo.getName();
        }
        return title;
    }

    public String formatTitleWithSubtitle() {
        String title = formatTitle();
        String subtitle = formatSubtitle();
        if (subtitle == null) return title;
        return title + ", " + subtitle;
    }

    /**
     * Takes the path text before the first slash, e.g. "123/456/789" gives "123". A null path or
     * one without a slash logs an error and returns null without caching, so later calls try
     * again.
     */
    public synchronized String getCountryId() {
        int slashIndex;
        if (myCountryId != null) return myCountryId;
        String path = getPath();
        slashIndex = path != null ? path.indexOf("/") : -1;
        if (slashIndex == -1) {
            AppLog.error("LocationInfo.getCountryId(), country id missing");
            return null;
        }

        myCountryId = getPath().substring(0, slashIndex);
        return myCountryId;
    }

    public synchronized String getCurrentProviderId() {
        return myCurrentProviderId;
    }

    public synchronized GeoLocation getEarthPosition() {
        return myServerInfo.getEarthPosition();
    }

    /**
     * can be null
     */
    public synchronized String getForecastProviderId() {
        return myForecastProviderId;
    }


    /**
     * Returns icao set by user, or null if not set.
     */
    public synchronized String getIcao() {
        return myIcao;
    }

    public synchronized String getId() {
        return myServerInfo.getId();
    }

    /**
     * Returns landscape ID set by user.
     * If user landscape ID is not set returns null
     */
    @Nullable
    public synchronized String getLandscapeId() {
        return myLandscapeId;
    }

    public synchronized String getName() {
        if (myName != null) {
            return myName;
        }
        return myServerInfo.getName();
    }

    public synchronized String getPath() {
        return myServerInfo.getPath();
    }

    /**
     * @param type station type: 'forecast' or 'current'
     */
    public String getProviderId(String type) {
        // Any type other than "current" or "forecast" yields null. setProviderId instead sends
        // every non-"current" type to forecast.
        if ("current".equals(type)) {
            return getCurrentProviderId();
        } else if ("forecast".equals(type)) {
            return getForecastProviderId();
        }
        return null;
    }

    /**
     * Returns ICAO set by user or server ICAO.
     */
    public synchronized String getResolvedIcao() {
        if (myIcao != null) {
            return myIcao;
        }
        return myServerInfo.getIcao();
    }

    public String getSeasonId() {
        return mySeasonId;
    }

    public synchronized SeasonMap getSeasonMap() {
        return myServerInfo.getSeasonMap();
    }

    public synchronized ServerLocationInfo getServerInfo() {
        return myServerInfo;
    }

    public StationInfo getStationInfo() {
        return myStationInfo;
    }

    /**
     * Converts the server's time zone offset in hours through TimeUtil.hoursToMillis; a NaN offset
     * gives 0.
     */
    public synchronized long getTime() {
        float offsetHours = myServerInfo.getTimeZone();
        if (Float.isNaN(offsetHours)) return 0;
        return TimeUtil.hoursToMillis(offsetHours);
    }

    public synchronized float getTimeZone() {
        return myServerInfo.getTimeZone();
    }

    /**
     * Not synchronized. The side is computed once from the numeric country id: right-hand unless
     * the id is in LEFT_HAND_TRAFFIC_COUNTRIES.
     */
    public int getTrafficSide() {
        if (myTrafficSide != 0) {
            return myTrafficSide;
        }
        String countryId = LocationUtil.idToNumber(getCountryId());
        // 2 - right-hand traffic, 1 - left-hand traffic
        myTrafficSide = 2;
        if (Arrays.asList(LocationConstants.LEFT_HAND_TRAFFIC_COUNTRIES).contains(countryId)) {
            myTrafficSide = 1;
        }
        return myTrafficSide;
    }

    public synchronized String getYrnoPath() {
        return myServerInfo.getYrnoPath();
    }

    public synchronized boolean hasName() {
        return myName != null;
    }

    public synchronized boolean isAutoDetected() {
        return myIsAutoDetected;
    }

    /**
     * True for Russia, Ukraine, Belarus or Kazakhstan; a null country id matches none of them.
     */
    public synchronized boolean isCis() {
        String countryId = getCountryId();
        return GeneralUtils.equalsNullSafe(countryId, LocationConstants.ID_GN_RUSSIA)
                || isUkraine()
                || GeneralUtils.equalsNullSafe(countryId, LocationConstants.ID_GN_BELARUS)
                || GeneralUtils.equalsNullSafe(countryId, LocationConstants.ID_GN_KAZAKHSTAN);
    }

    public synchronized boolean isComplete() {
        return myServerInfo != null;
    }

    public boolean isDemo() {
        return myIsDemo;
    }

    public boolean isGermany() {
        return GeneralUtils.equalsNullSafe(getCountryId(), LocationConstants.ID_GERMANY);
    }

    public boolean isUkraine() {
        return GeneralUtils.equalsNullSafe(getCountryId(), LocationConstants.ID_GN_UKRAINE);
    }

    public synchronized boolean isUsa() {
        return GeneralUtils.equalsNullSafe(getCountryId(), LocationConstants.ID_GN_US);
    }

    /**
     * Countries in FRI_SAT_WEEKEND_COUNTRIES_SET use Friday and Saturday, all others Saturday and
     * Sunday. The day comes from TimeUtil.getDayOfWeek and is compared against Calendar constants.
     */
    public boolean isWeekend(long time) {
        int day = TimeUtil.getDayOfWeek(time);
        boolean isWeekend = false;
        String countryId = getCountryId();
        if (LocationConstants.FRI_SAT_WEEKEND_COUNTRIES_SET.contains(countryId)) {
            isWeekend = day == Calendar.FRIDAY || day == Calendar.SATURDAY;
        } else {
            isWeekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        }
        return isWeekend;

    }

    /**
     * Returns false and leaves every local field untouched when the server part fails to read.
     * Otherwise it replaces all local fields from the JSON and marks the whole location changed.
     */
    public synchronized boolean readJson(JSONObject json) {
        if (myServerInfo == null) {
            myServerInfo = new ServerLocationInfo();
        }
        JSONObject serverJson = (JSONObject) JsonUtil.getPath(json, "server", false);
        if (!myServerInfo.readJson(serverJson)) return false;

        myIsAutoDetected = JsonUtil.getBoolean(json, "auto", false);
        myName = JsonUtil.getString(json, "name");
        myIcao = JsonUtil.getString(json, "icao");
        myLandscapeId = JsonUtil.getString(json, "landscape");
        myCurrentProviderId = JsonUtil.getString(json, "currentProviderId");
        myForecastProviderId = JsonUtil.getString(json, "forecastProviderId");
        // Empty provider ids become null, so equality checks in the setters and getProviderId
        // treat them as unset.
        if ("".equals(myCurrentProviderId)) myCurrentProviderId = null;
        if ("".equals(myForecastProviderId)) myForecastProviderId = null;

        mySeasonId = JsonUtil.getString(json, "seasonId");
        myIsDemo = JsonUtil.getBoolean(json, "demo", false);
        myStationInfo = StationInfo.fromJson(JsonUtil.getObject(json, "station"));

        // The change is only recorded here; listeners see it after the next apply().
        LocationInfoDelta delta = requestDelta();
        delta.all = true;

        return true;
    }

    /**
     * returns existed or new delta object
     */
    public synchronized LocationInfoDelta requestDelta() {
        if (myDelta == null) {
            myDelta = new LocationInfoDelta();
        }
        return myDelta;
    }

    /**
     * Returns landscape from local override.
     * If local override is not set returns landscape from server.
     */
    @Nullable
    public synchronized String resolveLandscapeId() {
        String landscapeId = myLandscapeId;
        if (myServerInfo.isDistrict()) {
            // The city id is normalized before the lookup and the comparison, matching the key
            // form the collection uses.
            String cityId = LocationUtil.normalizeId(myServerInfo.getCityId());
            LocationInfo cityInfo = LocationInfoCollection.getInstance().get(cityId);
            if (!GeneralUtils.equalsNullSafe(myServerInfo.getId(), cityId)) {
                if (cityInfo == null) {
                    throw new IllegalStateException("cityInfo is null for cityId=" + cityId + ", regionId=" + myServerInfo.getId());
                }
                landscapeId = cityInfo.getLandscapeId();
            }
        }
        if (landscapeId != null) return landscapeId;
        return myServerInfo.resolveLandscapeId();
    }

    /**
     * Unchanged values return early, so no delta is created. setIcao, setName and setLandscapeId
     * mark a change even when the value is the same.
     */
    public synchronized void setCurrentProviderId(String value) {
        if (GeneralUtils.equalsNullSafe(myCurrentProviderId, value)) return;
        myCurrentProviderId = value;
        requestDelta().all = true;
    }

    /**
     * Neither setDemo nor setIsAutoDetected touches the delta, so these changes are never
     * announced to onChange listeners.
     */
    public void setDemo(boolean isDemo) {
        if (myIsDemo == isDemo) return;
        myIsDemo = isDemo;
    }

    public synchronized void setForecastProviderId(String value) {
        if (GeneralUtils.equalsNullSafe(myForecastProviderId, value)) return;
        myForecastProviderId = value;
        requestDelta().all = true;
    }

    public synchronized void setIcao(String icao) {
        myIcao = icao;
        requestDelta().all = true;
    }

    public synchronized void setIsAutoDetected(boolean isAutoDetected) {
        if (myIsAutoDetected == isAutoDetected) return;
        myIsAutoDetected = isAutoDetected;
    }

    /**
     * Sets landscape id set by user.
     */
    public synchronized void setLandscapeId(String landscapeId) {
        // On TV devices "#global" is refused with a warning and the previous landscape stays.
        if (DeviceConfig.isTv && "#global".equals(landscapeId)) {
            AppLog.warn("#global is not allowed on TVs.");
            return;
        }
        myLandscapeId = landscapeId;
        requestDelta().all = true;
    }

    public synchronized void setName(String name) {
        myName = name;
        requestDelta().all = true;
    }

    /**
     * @param type       station type: 'forecast' or 'current'
     */
    public void setProviderId(String type, String providerId) {
        // An empty string is reported as a crash, with the type and current stack trace, then
        // treated as null.
        if ("".equals(providerId)) {
            AppLog.recordCrash("LocationInfo.setProviderId(), providerId is empty string",
                    "request=" + type + ", stack...\n" + GeneralUtils.currentStackTrace());
            providerId = null;
        }
        if ("current".equals(type)) {
            setCurrentProviderId(providerId);
        } else {
            setForecastProviderId(providerId);
        }
    }

    /**
     * Sets custom season ID or null
     */
    public void setSeasonId(String value) {
        if (GeneralUtils.equalsNullSafe(mySeasonId, value)) return;
        mySeasonId = value;
        requestDelta().all = true;
    }

    /**
     * Compares by identity and marks only the stationInfo flag of the delta, not all.
     */
    public void setStationInfo(StationInfo value) {
        if (myStationInfo == value) return;
        myStationInfo = value;
        requestDelta().stationInfo = true;
    }

    @Override
    public String toString() {
        String landscapeId;
        ServerLocationInfo.LandscapeItem landscapeItems[];
        StringBuilder result = new StringBuilder();
        // The whole dump is built under the lock. resolveLandscapeId can throw for a district
        // whose city is not in the collection.
        synchronized (this) {
            result.append("name  \"").append(getName()).append("\"\n");
            result.append("coordinates=").append(getEarthPosition()).append("\n");
            result.append("timeZone=").append(getTimeZone()).append("\n");
            result.append("sm=").append(getSeasonMap()).append("\n");
            result.append("path=").append(getPath()).append("\n");
            result.append("server.digest=").append(getServerInfo().getDigest()).append("\n");
            landscapeId = resolveLandscapeId();
            if (landscapeId != null) {
                result.append("landscape=").append(landscapeId).append("\n");
            }
            if (myCurrentProviderId != null) {
                result.append("currentProviderId=").append(myCurrentProviderId).append("\n");
            }
            if (myForecastProviderId != null) {
                result.append("forecastProviderId=").append(myForecastProviderId).append("\n");
            }
            landscapeItems = myServerInfo.getLandscapeItems();
            if (landscapeItems != null) {
                result.append("landscapes\n");
                for (ServerLocationInfo.LandscapeItem item : landscapeItems) {
                    result.append("\n\tlandscape id=" + item.shortId + ", name=" + item.name);
                }
            }
        }
        return result.toString();
    }

    public synchronized void writeJson(JSONObject json) {
        final String KEY_SERVER = "server";
        final String KEY_AUTO = "auto";
        final String KEY_NAME = "name";
        final String KEY_ICAO = "icao";
        final String KEY_LANDSCAPE_ID = "landscape";
        final String KEY_CURRENT_PROVIDER_ID = "currentProviderId";
        final String KEY_FORECAST_PROVIDER_ID = "forecastProviderId";
        final String KEY_SEASON_ID = "seasonId";
        final String KEY_DEMO = "demo";

        // The third argument lets the "server" sub-object be created when it is missing, so server
        // fields are nested under it, as readJson expects.
        JSONObject serverJson = (JSONObject) JsonUtil.getPath(json, KEY_SERVER, true);
        myServerInfo.writeJson(serverJson);

        // The flag is written only when set, so a false value leaves any existing "auto" entry in
        // place.
        if (myIsAutoDetected) {
            JsonUtil.putString(json, KEY_AUTO, "true");
        }

        JsonUtil.putString(json, KEY_NAME, myName);
        JsonUtil.putString(json, KEY_ICAO, myIcao);
        JsonUtil.putString(json, KEY_LANDSCAPE_ID, myLandscapeId);
        JsonUtil.putString(json, KEY_CURRENT_PROVIDER_ID, myCurrentProviderId);
        JsonUtil.putString(json, KEY_FORECAST_PROVIDER_ID, myForecastProviderId);
        JsonUtil.putString(json, KEY_SEASON_ID, mySeasonId);
        JsonUtil.putBoolean(json, KEY_DEMO, myIsDemo);
        if (myStationInfo != null) {
            // The station object is recreated before writing, so fields from an earlier write do
            // not remain.
            JSONObject station = JsonUtil.recreateObject(json, "station");
            myStationInfo.writeJson(station);
        }
    }
}
