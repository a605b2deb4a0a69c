package yo.lib.model.yodata;

import app.json.JsonUtil;

import org.json.JSONObject;

/**
 * Yodata entity is an object that has serializable data and meta data.
 * For example temperature object may have data and string source. Source is generic information  
 * about current data recorder origin. String based error may be set as well. 
 */
public class YoDataEntity {
	/**
	 * Not null if entity has no sufficient data.
	 */
	public String error = "notProvided";
	
	/**
	 * Optional information of entity data origin
	 */
	public String source = null;
	
	public void clear() {
		this.error = "notProvided";
		this.source = null;
	}

	/**
	 * For optional entities it shows if entity has actual data.
	 */
	public boolean isProvided() {
		// Compared by value, so a "notProvided" read at runtime counts as not provided too.
		return !"notProvided".equals(error);
	}
	
	public void reflectJson(JSONObject value) {
		if (value == null) {
			error = "notProvided";
			source = null;
			return;
		}
		// A missing "error" key is read as null, which is taken as valid data.
		this.error = JsonUtil.getString(value, "error");
		this.source = JsonUtil.getString(value, "source");
	}
	
	public void setDataEntity(YoDataEntity other) {
		this.error = other.error;
		this.source = other.source;
	}
	
	public JSONObject toJson() {
		JSONObject value =  new JSONObject();
		
		// Error and source are written only for real errors, so a not-provided entity serializes
		// as an empty object.
		if ((this.error != null) && !this.error.equals("notProvided")) {
			JsonUtil.putString(value, "error", this.error);
			JsonUtil.putString(value, "source", this.source);
		}
		
		return value;
	}
	
	@Override
	public String toString() {
		return "YoDataEntity"; 
	}
}
