/*
 * Every getter and setter is synchronized on the instance, so the state is read and changed under
 * one lock. Setters change a field only when the value differs and then flag the pending delta;
 * nothing is sent until apply(), so several setters in a row give one event. readJson and
 * writeJson keep the state across runs, and readJson always flags a full change, so its caller
 * follows it with apply() to notify listeners.
 */
package yo.lib.model.location.geo;

import app.json.JsonUtil;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;

import org.json.JSONObject;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import yo.lib.model.location.LocationInfoDelta;

/**
 * What geo location detected for "#home": the location id with the time it was detected, the
 * coordinates it was detected at, and the landscape, season and providers chosen for the detected
 * place. Setters collect a delta that apply() dispatches on onChange.
 */
public class GeoLocationInfo {
	/**
	 * Receives a ValueEvent named "change" whose value is the LocationInfoDelta collected since
	 * the last apply().
	 */
	public Signal onChange = new Signal();
	/**
	 * Pending change flags, or null when nothing changed since the last apply(); guarded by this.
	 */
	private LocationInfoDelta myDelta;
	private String myLocationId;
	/**
	 * When the current id was set, from TimeUtil.now(); 0 while no id is held.
	 */
	private long myLocationIdTimestamp = 0L;
	private double myLatitude = Double.NaN;
	private double myLongitude = Double.NaN;
	private String myLandscape;
	private String mySeasonId;
	private String myCurrentProviderId;
	private String myForecastProviderId;

	/**
	 * The delta is detached under the lock and dispatched outside it; nothing happens when no
	 * change is pending.
	 */
	public void apply() {
		ValueEvent event;
		synchronized (this) {
			if (myDelta == null) return;
			event = new ValueEvent("change", myDelta);
			// Cleared before dispatch, so a setter called from a listener starts a fresh delta for
			// the next apply().
			myDelta = null;
		}
		onChange.dispatch(event);
	}

	/**
	 * Creates the delta on the first change; it is only called from synchronized methods, so it
	 * runs under the same lock as the check in apply().
	 */
	private LocationInfoDelta requestDelta() {
		if (myDelta == null) myDelta = new LocationInfoDelta();
		return myDelta;
	}

	public synchronized String getLocationId() {
		return myLocationId;
	}

	/**
	 * A new id restarts the detection time, so the location counts as transient again.
	 */
	public synchronized void setLocationId(String value) {
		if (GeneralUtils.equalsNullSafe(myLocationId, value)) return;
		myLocationId = value;
		// Switching from one id to another stamps the current time; clearing the id to null resets
		// it to 0.
		myLocationIdTimestamp = value == null ? 0L : TimeUtil.now();
		requestDelta().all = true;
	}

	/**
	 * 0 when no location was detected.
	 */
	public synchronized long getLocationIdTimestamp() {
		return myLocationIdTimestamp;
	}

	/**
	 * NaN until the first detection.
	 */
	public synchronized double getLatitude() {
		return myLatitude;
	}

	public synchronized double getLongitude() {
		return myLongitude;
	}

	public synchronized void setCoordinates(double latitude, double longitude) {
		// Exact comparison; because NaN never equals itself, setting NaN coordinates always flags
		// a change.
		if (myLatitude == latitude && myLongitude == longitude) return;
		myLatitude = latitude;
		myLongitude = longitude;
		requestDelta().all = true;
	}

	public synchronized String getLandscape() {
		return myLandscape;
	}

	public synchronized void setLandscape(String value) {
		if (GeneralUtils.equalsNullSafe(myLandscape, value)) return;
		myLandscape = value;
		requestDelta().landscape = true;
	}

	public synchronized String getSeasonId() {
		return mySeasonId;
	}

	public synchronized String getCurrentProviderId() {
		return myCurrentProviderId;
	}

	public synchronized void setCurrentProviderId(String value) {
		if (GeneralUtils.equalsNullSafe(myCurrentProviderId, value)) return;
		myCurrentProviderId = value;
		requestDelta().all = true;
	}

	public synchronized String getForecastProviderId() {
		return myForecastProviderId;
	}

	public synchronized void setForecastProviderId(String value) {
		if (GeneralUtils.equalsNullSafe(myForecastProviderId, value)) return;
		myForecastProviderId = value;
		requestDelta().all = true;
	}

	/**
	 * Reads the stored geo location; the coordinates come from lastGeoLocation when the first
	 * object lacks them. Either object may be null.
	 */
	public synchronized void readJson(JSONObject geoLocation, JSONObject lastGeoLocation) {
		// A null geoLocation leaves the id, timestamp, landscape, season and providers as they
		// were.
		if (geoLocation != null) {
			myLocationId = JsonUtil.getString(geoLocation, "locationId");
			myLocationIdTimestamp = JsonUtil.getLongOrDefault(geoLocation, "locationIdTimestamp", 0L);
			myLandscape = JsonUtil.getString(geoLocation, "landscape");
			mySeasonId = JsonUtil.getString(geoLocation, "seasonId");
			myCurrentProviderId = JsonUtil.getString(geoLocation, "currentProviderId");
			myForecastProviderId = JsonUtil.getString(geoLocation, "forecastProviderId");
		}
		// geoLocation supplies the coordinates only when it has a "latitude" key; otherwise
		// lastGeoLocation does, and with both null the old coordinates stay.
		JSONObject coordinates = geoLocation != null && geoLocation.has("latitude") ? geoLocation : lastGeoLocation;
		if (coordinates != null) {
			myLatitude = coordinates.optDouble("latitude", Double.NaN);
			myLongitude = coordinates.optDouble("longitude", Double.NaN);
		}
		// Flagged even when the values read equal the old ones, so the next apply() always
		// notifies.
		requestDelta().all = true;
	}

	public synchronized void writeJson(JSONObject o) {
		JsonUtil.putString(o, "locationId", myLocationId);
		// A zero timestamp is left out, and readJson reads a missing one back as 0; the coordinate
		// pair is written only when latitude is set.
		if (myLocationIdTimestamp != 0L) JsonUtil.putLong(o, "locationIdTimestamp", myLocationIdTimestamp);
		if (!Double.isNaN(myLatitude)) {
			JsonUtil.putDouble(o, "latitude", myLatitude);
			JsonUtil.putDouble(o, "longitude", myLongitude);
		}
		JsonUtil.putString(o, "landscape", myLandscape);
		JsonUtil.putString(o, "seasonId", mySeasonId);
		JsonUtil.putString(o, "currentProviderId", myCurrentProviderId);
		JsonUtil.putString(o, "forecastProviderId", myForecastProviderId);
	}
}
