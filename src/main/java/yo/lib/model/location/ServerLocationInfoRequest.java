/*
 * Describes one request for server location data: a location id, optional coordinates, and
 * background and force-update flags. The constructor normalizes the id by dropping a leading "gn "
 * and rejects the home location id. isBackground reads myIsBackground, set by setBackground, and
 * not the public background field.
 */
package yo.lib.model.location;

import android.support.annotation.MainThread;

import app.runtime.AppLog;

public class ServerLocationInfoRequest {
	public String clientItem;
	public boolean background;
	private String myId;
	private boolean myIsBackground;
	private float myLatitude = Float.NaN;
	private float myLongitude = Float.NaN;
	private boolean myIsValid = false;
	private boolean myIsForceUpdate = false;
	public final static String AUTO = "auto";
	
	@MainThread
	public ServerLocationInfoRequest(String id) {
        // Only a prefix at index 0 is removed. For example, "gn 524901" becomes "524901". A null
        // id is allowed.
        if (id != null && id.indexOf("gn ") == 0) {
            // strip the "gn " prefix
            id = id.substring(3);
        }
        // The check runs after stripping, so the home id with a "gn " prefix is rejected too.
        if(Location.ID_HOME.equals(id)){
            throw new RuntimeException("Unexpected locationId: " + id);
        }
		myId = id;
		myIsValid = true;
	}
	
	public String getId() {
		return myId;
	}
	
	public void setCoordinates(float lat, float lon)
	{
		// NaN input is logged and ignored, leaving earlier coordinates and the valid flag
		// unchanged.
		if (Float.isNaN(lat) || Float.isNaN(lon))
		{
			AppLog.error("setCoordinates(), unexpected params, lat=" + lat + ", lon=" + lon);
			return;
		}
		myLatitude = lat;
		myLongitude = lon;
		myIsValid = true;
	}
	
	public void setBackground(boolean bg){
		myIsBackground = bg;
	}
	
	public boolean isBackground(){
		return myIsBackground;
	}
	
	public float getLatitude() {
		return myLatitude;
	}
	
	public float getLongitude() {
		return myLongitude;
	}
	
	public boolean isForceUpdate() {
		return myIsForceUpdate;
	}
	
	public void setForceUpdate(boolean v) {
		myIsForceUpdate = v;
	}
	
	public boolean haveCoordinates() {
		// The fields start at NaN, so this returns true only once setCoordinates has assigned
		// values, and setCoordinates never assigns NaN.
		return !Float.isNaN(myLatitude) && !Float.isNaN(myLongitude);
	}
	
	public boolean isValid()
	{
		return myIsValid;
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// The id takes precedence. Coordinates are printed when either one is set, and otherwise
		// only the valid flag.
		if (myId != null) return sb.append("id  \"").append(myId).append("\"").toString();
		if (!Float.isNaN(myLatitude) || !Float.isNaN(myLongitude)) return sb.append("lat=").append(myLatitude).append(", lon=").append(myLongitude).toString();
		return sb.append("valid=").append(myIsValid).toString();
		
	}
}
