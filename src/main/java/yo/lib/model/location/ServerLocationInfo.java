/*
 * Holds a location as the server describes it: id, name, path, city link, coordinates, time zone,
 * season map, station codes, digests and a list of landscapes. The fields are filled from an XML
 * element or a JSON object, and the object can be written back to JSON. readServerNode fills the
 * server fields, and readJson calls it and then adds the provider ids and station that writeJson
 * stores next to them. The provider-id setters, setStationInfo and discardDigest raise an invalid
 * flag that stays set until apply clears it, so a caller can see that changes are pending. Most
 * members are synchronized on the instance; getProviderId and resolveLandscapeId are not.
 */
package yo.lib.model.location;

import com.crashlytics.android.Crashlytics;

import app.runtime.AppLog;
import astro.GeoLocation;
import app.json.JsonUtil;
import app.runtime.xml.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import rs.lib.time.TimeZoneUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.climate.SeasonMap;
import yo.lib.model.server.LandscapeServer;

public class ServerLocationInfo {
	public static final String FEATURE_CODE_PPLX = "PPLX";
	public static final String FEATURE_CODE_ADM = "ADM";
	private String myId;
	private String myName;
    private String myPath;
	private String myCityId;
	private String myCityDigest;
	private GeoLocation myEarthPosition;
    private SeasonMap mySeasonMap;
    private String myIcao;
    private String myDigest;
    private String myFeatureCode;
    /**
     * Offset produced by TimeZoneUtil.parse. Parsing keeps the old value when the result is NaN,
     * so a fresh object stays at 0.
     */
    private float myTimeZone;
    private String myLandscapeId;
    private String myYrnoPath;
    private String myCurrentProviderId = null;
    private String myForecastProviderId = null;
    private StationInfo myStationInfo;
    /**
     * Raised only when a setter actually changes a value, or by discardDigest. Only apply clears
     * it; reading never touches it.
     */
    private boolean myIsInvalid;
    /**
     * Filled only by the JSON reader. Reading XML leaves the previous array in place.
     */
    private LandscapeItem[] myLandscapeItems;

    public ServerLocationInfo() {
		// The cast selects the JSON constructor. That constructor returns at once on null, so
		// every field keeps its default value.
		this((JSONObject)null);
	}

	public ServerLocationInfo(Element content) {
		if (content == null) return;
		this.readServerNode(content);
	}

	public ServerLocationInfo(JSONObject json) {
		if (json == null) return;
		this.readServerNode(json);
	}
	
	public synchronized String getId() {
		return myId;
	}

	public synchronized GeoLocation getEarthPosition() {
		return myEarthPosition;
	}

	public synchronized String getCityId() {
		return myCityId;
	}
	
	public synchronized String getCityDigest() {
		return myCityDigest;
	}

	public synchronized String getName() {
		return myName;
	}

    public synchronized String getPath() {
        return myPath;
    }
	
	public synchronized boolean isComplete() {
		// readServerNode returns before setting the season map when coordinates are missing, so an
		// object built from such input reports incomplete.
		return !Float.isNaN(getTimeZone()) && getName() != null && getEarthPosition() != null && getSeasonMap() != null;
	}
	
	public synchronized void setCurrentProviderId(String id)
	{
		if (GeneralUtils.equalsNullSafe(myCurrentProviderId, id)) return;
		myCurrentProviderId = id;
		myIsInvalid =  true;
	}
	
	public synchronized void setForecastProviderId(String id)
	{
		if (GeneralUtils.equalsNullSafe(myForecastProviderId, id)) return;
		myForecastProviderId = id;
		myIsInvalid = true;
	}
	
	public synchronized void setStationInfo(StationInfo info)
	{
		if (myStationInfo == info) return;
		// A different instance for the same station id is ignored. The stored object is kept and
		// the flag is not raised.
		if(myStationInfo != null && info != null && GeneralUtils.equalsNullSafe(myStationInfo.getId(), info.getId())) return;
		myStationInfo = info;
		myIsInvalid = true;
	}
	
	public synchronized String getCurrentProviderId()
	{
		return myCurrentProviderId;
	}
	
	public synchronized String getForecastProviderId()
	{
		return myForecastProviderId;
	}
	
	public synchronized void setIcao(String icao)
	{
		// Compares references only. Unlike the other setters, it never raises the invalid flag.
		if (myIcao == icao) return;
		myIcao = icao;
	}
	
	public synchronized StationInfo getStationInfo()
	{
		return myStationInfo;
	}
	
	public synchronized boolean isInvalid()
	{
		return myIsInvalid;
	}
	
	public synchronized void apply()
	{
		myIsInvalid = false;
	}
	
	public synchronized void discardDigest()
	{
		myDigest = "";
		myIsInvalid = true;
	}
	
	public synchronized void setTimeZone(float value) {
		myTimeZone = value;
	}

	public synchronized float getTimeZone() {
		return myTimeZone;
	}

    public synchronized SeasonMap getSeasonMap() {
        return mySeasonMap;
    }
    
    public synchronized String getDigest() {
    	return myDigest;
    }
    
    public synchronized String getFeatureCode()
    {
    	return myFeatureCode;
    }
    
    public synchronized String getIcao() {
    	return myIcao;
    }

    public synchronized String getYrnoPath() {
        return myYrnoPath;
    }
    
    /**
     * Anything other than "current" or "forecast" is recorded with Crashlytics and then throws.
     * getProviderId below returns null instead.
     */
    public synchronized String getProviderIdForRequest(String requestId)
    {
    	if ("current".equals(requestId))
    	{
    		return myCurrentProviderId;
    	}
    	
    	if ("forecast".equals(requestId))
    	{
    		return myForecastProviderId;
    	}

		Crashlytics.setString("requestId", requestId);
		throw new IllegalArgumentException("requestId unexpected");
    }
    
    /**
     * Returns null for an unknown request id
     */
    public String getProviderId(String requestId)
    {
    	if ("current".equals(requestId))
    	{
    		return this.getCurrentProviderId();
    	}
    	
    	if ("forecast".equals(requestId))
    	{
    		return this.getForecastProviderId();
    	}
    	return null;
    }

    public synchronized LandscapeItem[] getLandscapeItems()
    {
        return myLandscapeItems;
    }

    public synchronized String getLandscapeId()
    {
        return myLandscapeId;
    }

    public String resolveLandscapeId()
    {
        // Reads the field without taking the lock. A missing id short-circuits to null before
        // LandscapeServer is asked.
        String landscapeId = myLandscapeId;
        if (landscapeId == null)
        {
            return null;
        }

        return LandscapeServer.resolvePhotoLandscapeUrl(landscapeId);
    }

    public synchronized boolean isDistrict()
    {
        // The JSON reader drops a city id equal to the location's own id, so a location read from
        // JSON is never a district of itself.
        return myCityId != null;
    }

	public synchronized boolean readServerNode(Element e) {
		myId = LocationUtil.normalizeId(XmlUtil.getAttribute(e, "id"));
		myName = XmlUtil.getAttribute(e, "name");
        myPath = XmlUtil.getAttribute(e, "path");
		myCityId = XmlUtil.getAttribute(e, "city");
		myCityDigest = XmlUtil.getAttribute(e, "e_city_digest");

		float lat = XmlUtil.getFloatAttribute(e, "latitude");
		float lon = XmlUtil.getFloatAttribute(e, "longitude");
		// If either long attribute is absent, both are read again from the short names. For
		// example, latitude="55.7" with no longitude makes both come from "lat" and "lon".
		if (Float.isNaN(lat) || Float.isNaN(lon)) {
			lat = XmlUtil.getFloatAttribute(e, "lat");
			lon = XmlUtil.getFloatAttribute(e, "lon");
		}
		// Returning here leaves id, name, path and city already overwritten, while the time zone,
		// season map, ICAO code and digest keep their earlier values.
		if (Float.isNaN(lat) || Float.isNaN(lon)) return false;
		myEarthPosition = new GeoLocation(lat, lon);
		
		String tzt = XmlUtil.getAttribute(e, "e_time_zone");
		float timeZone = TimeZoneUtil.parse(tzt);
		if (Float.isNaN(timeZone)) {
			tzt = XmlUtil.getAttribute(e, "timeZone");
			timeZone = TimeZoneUtil.parse(tzt);
		}
		if (!Float.isNaN(timeZone)) myTimeZone = timeZone;

		String seasonMapText = XmlUtil.getAttribute(e, "season_map");
		if (seasonMapText == null) {
			seasonMapText = XmlUtil.getAttribute(e, "seasonMap");
		}
        if (seasonMapText == null) {
            // Must run after the position is set, because the default depends on the latitude.
            seasonMapText = getDefaultSeasonMapText();
        }
        mySeasonMap = new SeasonMap(seasonMapText);
        myIcao = XmlUtil.getAttribute(e, "icao_id");
        myYrnoPath = XmlUtil.getAttribute(e, "yrno_path");
        if (myIcao== null) {
            myIcao = XmlUtil.getAttribute(e, "icao");
		}

		myDigest = XmlUtil.getAttribute(e, "e_digest");
		if (myDigest == null) {
			myDigest = XmlUtil.getAttribute(e, "digest");
		}
		myFeatureCode = XmlUtil.getAttribute(e, "feature_code");
		return true;
	}

	public synchronized boolean readServerNode(JSONObject json) {
		myId = LocationUtil.normalizeId(JsonUtil.getString(json, "id"));
		myName = JsonUtil.getString(json, "name");
		myPath = JsonUtil.getString(json, "path");
		myCityId = JsonUtil.getString(json, "city");
		// Both ids are normalized again before comparing. A match is reported as a non-fatal
		// exception and the city link is dropped.
		if (GeneralUtils.equalsNullSafe(LocationUtil.normalizeId(myId), LocationUtil.normalizeId(myCityId))) {
			Crashlytics.setString("cityId", myCityId);
			Crashlytics.logException(new IllegalStateException("cityId matches regionId"));
			myCityId = null;
		}
		myCityDigest = JsonUtil.getString(json, "e_city_digest");

		float lat = JsonUtil.getFloat(json, "latitude");
		float lon = JsonUtil.getFloat(json, "longitude");
		// Unlike the XML reader, there is no fallback to short coordinate names.
		if (Float.isNaN(lat) || Float.isNaN(lon)) return false;
		myEarthPosition = new GeoLocation(lat, lon);

		float timeZone = TimeZoneUtil.parse(JsonUtil.getString(json, "e_time_zone"));
		if (!Float.isNaN(timeZone)) myTimeZone = timeZone;

		String seasonMapText = JsonUtil.getString(json, "season_map");
		if (seasonMapText == null) {
			seasonMapText = getDefaultSeasonMapText();
		}
		mySeasonMap = new SeasonMap(seasonMapText);
		myIcao = JsonUtil.getString(json, "icao_id");
		if (myIcao == null) {
			myIcao = JsonUtil.getString(json, "icao");
		}
		myYrnoPath = JsonUtil.getString(json, "yrno_path");
		myDigest = JsonUtil.getString(json, "e_digest");
		myFeatureCode = JsonUtil.getString(json, "feature_code");

		// readJsonLandscapes gives null when there is no "l" entry or when any entry is malformed.
		myLandscapeItems = readJsonLandscapes(JsonUtil.getObject(json, "landscapes"));
		if (myLandscapeItems != null) {
			// the landscape that belongs to this location itself
			for (LandscapeItem item : myLandscapeItems) {
				// Both ids went through LocationUtil.normalizeId, so they compare directly. With
				// no match, myLandscapeId keeps its previous value.
				if (GeneralUtils.equalsNullSafe(item.geonameId, myId)) {
					myLandscapeId = item.shortId;
					break;
				}
			}
		}
		return true;
	}
	
	/**
	 * Writes location info to json
	 */
	public synchronized void writeJson(JSONObject json)
	{
		JsonUtil.putString(json, "id", myId);
		JsonUtil.putString(json, "name", myName);
        JsonUtil.putString(json, "path", myPath);
		JsonUtil.putString(json, "city", myCityId);
		JsonUtil.putString(json, "e_city_digest", myCityDigest);
        GeoLocation pos = myEarthPosition;
        if (pos != null) {
            JsonUtil.putString(json, "latitude", Double.toString(pos.getLatitude()));
            JsonUtil.putString(json, "longitude", Double.toString(pos.getLongitude()));
        }
		// Formatted so that readServerNode can parse the same "e_time_zone" key back.
		JsonUtil.putString(json, "e_time_zone", TimeZoneUtil.format(getTimeZone()));
		// Written as text, then rebuilt by the SeasonMap constructor when read back.
		JsonUtil.putString(json, "season_map", mySeasonMap.toString());
		JsonUtil.putString(json, "icao_id", myIcao);
		JsonUtil.putString(json, "e_digest", myDigest);
		JsonUtil.putString(json, "feature_code", myFeatureCode);
		// The keys for provider ids and station are read back only by readJson, not by
		// readServerNode.
		JsonUtil.putString(json, "currentProviderId", myCurrentProviderId);
		JsonUtil.putString(json, "forecastProviderId", myForecastProviderId);
		
		if (myStationInfo != null)
		{
			JSONObject stationJson = JsonUtil.recreateObject(json, "station");
			myStationInfo.writeJson(stationJson);
		}
        // Uses the same {"landscapes":{"l":[...]}} shape that readJsonLandscapes reads.
        writeJsonLandscapes(json);
	}

	public synchronized boolean readJson(JSONObject json) {
		boolean result = readServerNode(json);
		
		// These are assigned directly, so loading never raises the invalid flag. They are assigned
		// even when readServerNode returned false.
		myCurrentProviderId = JsonUtil.getString(json, "currentProviderId");
		myForecastProviderId = JsonUtil.getString(json, "forecastProviderId");
		myStationInfo = StationInfo.fromJson(JsonUtil.getObject(json, "station"));
		
		return result;
	}

    private String getDefaultSeasonMapText() {
        // A negative latitude selects the southern-hemisphere text. For example, latitude -33.9
        // gives a map that starts with "03.10:autumn". myEarthPosition must already be set.
        boolean isSouth = getEarthPosition().getLatitude() < 0;
        return isSouth ? "03.10:autumn/06.01:winter/08.01:spring/11.05:summer" : "03.10:spring/06.01:summer/10.01:autumn/11.05:winter";
    }

    private LandscapeItem[] readJsonLandscapes(JSONObject jlandscapes){
        Object jlandscapeValue = JsonUtil.getValue(jlandscapes, "l");
        if (jlandscapeValue == null) {
            return null;
        }
        JSONArray jlandscapeList;
        // The value may be an array, or a single object that is wrapped into a one-element array.
        if (jlandscapeValue instanceof JSONArray) {
            jlandscapeList = (JSONArray) jlandscapeValue;
        } else {
            // a single landscape comes as an object instead of an array
            jlandscapeList = new JSONArray();
            jlandscapeList.put((JSONObject) jlandscapeValue);
        }
        List<LandscapeItem> result = new ArrayList<LandscapeItem>();
        int count = jlandscapeList.length();
        for (int i = 0; i < count; i++) {
            try {
                JSONObject o = jlandscapeList.getJSONObject(i);
                LandscapeItem item = new LandscapeItem();
                item.shortId = JsonUtil.getString(o, "id");
                item.name = JsonUtil.getString(o, "name");
                item.geonameId = LocationUtil.normalizeId(JsonUtil.getString(o, "geoname_id"));
                // Entries without "v" get version 1, matching the field default.
                item.version = JsonUtil.getIntOrDefault(o, "v", 1);
                result.add(item);
            } catch (JSONException e) {
                AppLog.logException(e);
                // One malformed entry discards the whole list, not just that entry.
                return null;
            }
        }

        return result.toArray(new LandscapeItem[result.size()]);
    }

    private void writeJsonLandscapes(JSONObject json) {
        if (myLandscapeItems == null) return;

        JSONObject jlandscapes = JsonUtil.getOrCreateObject(json, "landscapes", true);
        JSONArray jlandscapeList = JsonUtil.getOrCreateArray(jlandscapes, "l", true);
        int count = myLandscapeItems.length;
        for (int i = 0; i < count; i++) {
            LandscapeItem item = myLandscapeItems[i];
            try {
                JSONObject o = new JSONObject();
                JsonUtil.putString(o, "id", item.shortId);
                JsonUtil.putString(o, "name", item.name);
                JsonUtil.putString(o, "geoname_id", item.geonameId);
                JsonUtil.putInt(o, "v", item.version);
                jlandscapeList.put(o);
            } catch (Exception e) {
                // A failing entry is logged and skipped, and the remaining entries are still
                // written.
                AppLog.logException(e);
            }
        }
    }


    /**
     * Equality depends only on shortId; name, geonameId and version are ignored.
     */
    public static class LandscapeItem {
        public String shortId;
        @SuppressWarnings("UnusedDeclaration")
        public String name;
        public String geonameId;
        public int version = 1;

        @Override
        public boolean equals(Object o) {
            if (o == null) return false;
            if (this == o) return true;

            LandscapeItem that = (LandscapeItem)o;
            // An item equals itself even when shortId is null, but two distinct items are equal
            // only when both shortIds are non-null and match.
            if (shortId != null && that.shortId != null) {
                return shortId.equals(that.shortId);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return shortId.hashCode();
        }
    }
}
