/*
 * Reads the inspector's expansion switch from the JSON data of the loaded Options.
 */
package yo.host.storage.options;

import org.json.JSONObject;

import app.json.JsonUtil;
import yo.host.storage.Options;

/**
 * The inspector's options node.
 */
public class InspectorOptions {
	/**
	 * True when the user turned off expanding the inspector.
	 */
	public static boolean isExpansionDisabled() {
		JSONObject node = JsonUtil.getObject(Options.getLoadedInstance().getData(), "inspector");
		// If the "inspector" node or its flag is missing, the result is false, so expansion stays
		// on by default.
		return node != null && node.optBoolean("expansionDisabled", false);
	}
}
