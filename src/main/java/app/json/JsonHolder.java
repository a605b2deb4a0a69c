package app.json;

import j.a.property.Property;

import org.json.JSONObject;

/**
 * Holds a JSONObject as a property value.
 */
public class JsonHolder extends Property<JSONObject> {
	/**
	 * Starts with an empty object, so getJson is never null until setJson(null).
	 */
	public JsonHolder() {
		super(new JSONObject());
	}

	public JSONObject getJson() {
		return this.getData();
	}

	public void setJson(JSONObject json) {
		this.setData(json);
	}

}
