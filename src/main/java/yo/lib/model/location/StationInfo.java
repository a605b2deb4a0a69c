/*
 * Describes a weather station read from and written to JSON. Instances are created only through
 * fromJson. setId derives a clean id without the "pws:" prefix and a personal-station flag, from
 * either the prefix or a "pws" type.
 */
package yo.lib.model.location;

import app.runtime.event.EventDispatcher;
import app.json.JsonUtil;

import astro.GeoLocation;

import org.json.JSONObject;

import rs.lib.util.GeneralUtils;

public class StationInfo extends EventDispatcher {
	private String myId;
	private String myName;
	private GeoLocation myEarthPosition;
	private boolean myIsPws = false;
	private String myCleanId = null;
	
	public final static String PWS_PREFIX = "pws:";
	public final static String TYPE_PWS = "pws";

	/**
	 * Private, so fromJson is the only way to create an instance.
	 */
	private StationInfo() {
	}
	
	public synchronized String getId() {
		return myId;
	}
	
	public synchronized String getCleanId() {
		return myCleanId;
	}
	
	public synchronized String getName() {
		return myName;
	}
	
	public synchronized GeoLocation getEarthPosition() {
		return myEarthPosition;
	}
	
	public synchronized boolean isPws() {
		return myIsPws;
	}
	
	private synchronized void setId(String id, String type) {
		// An unchanged id returns early, so the type is not applied again.
		if (GeneralUtils.equalsNullSafe(myId, id)) return;
		myId = id;
		int pwsposition = myId.indexOf(PWS_PREFIX);
		myCleanId = myId;
		if (pwsposition != -1)
		{
			// For example, "pws:KXYZ1" gives the clean id "KXYZ1" and sets the flag, and myId
			// keeps the prefix.
			myCleanId = myId.substring(PWS_PREFIX.length());
			myIsPws = true;
		}
		if (GeneralUtils.equalsNullSafe(type, TYPE_PWS))
		{
			myIsPws = true;
			// For example, id "KXYZ1" with type "pws" becomes "pws:KXYZ1". writeJson stores no
			// type, so the prefix alone marks the station when it is read back.
			myId = PWS_PREFIX + myId;
		}
	}
	
	public synchronized void setName(String value) {
		myName = value;
	}
	
	public synchronized boolean readJson(JSONObject json) {
		if (json == null) return false;
		setId(JsonUtil.getString(json, "id"), JsonUtil.getString(json, "type"));
		myName = JsonUtil.getString(json, "name");
		float lat = JsonUtil.getFloat(json, "latitude");
		float lon = JsonUtil.getFloat(json, "longitude");
		// The position is set only when both coordinates parse; otherwise the earlier value stays.
		if (!Float.isNaN(lat) && !Float.isNaN(lon)) myEarthPosition = new GeoLocation(lat, lon);
		return true;
	}
	
	public synchronized void writeJson(JSONObject json) {
		JsonUtil.putString(json, "id", myId);
		JsonUtil.putString(json, "name", myName);
		GeoLocation location = myEarthPosition; 
		if (location != null) {
			JsonUtil.putString(json, "latitude", Double.toString(location.getLatitude()));
			JsonUtil.putString(json, "longitude", Double.toString(location.getLongitude()));
		}
	}
	
	public static StationInfo fromJson(JSONObject json)
	{
		StationInfo result = new StationInfo();
		// readJson fails only for a null object, so this returns null exactly then.
		if (!result.readJson(json)) return null;
		return result;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("id=").append(myId).append(", name=").append(myName);
		return sb.toString();
	}
	
}
