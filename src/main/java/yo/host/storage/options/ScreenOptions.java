/*
 * Reads HUD settings from the "screen" node of the loaded Options JSON. Every getter fetches the
 * node again, so it always reflects the current data.
 */
package yo.host.storage.options;

import org.json.JSONObject;

import app.json.JsonUtil;
import yo.host.storage.Options;

/**
 * The screen's options node: which parts of the HUD show and whether it stays in place.
 */
public class ScreenOptions {
	private static JSONObject node() {
		return JsonUtil.getObject(Options.getLoadedInstance().getData(), "screen");
	}

	public static boolean isHudFixed() {
		JSONObject node = node();
		// Without a node the HUD is not fixed.
		return node != null && node.optBoolean("hudFixed", false);
	}

	/**
	 * Parts are visible unless the node hides them.
	 */
	public static boolean isVisible(String partId) {
		JSONObject node = node();
		if (node == null) return true;
		JSONObject visibility = node.optJSONObject("visible");
		// With "visible": {"x": false} only part "x" is hidden. A missing node, a missing map or a
		// missing key all count as visible.
		return visibility == null || visibility.optBoolean(partId, true);
	}
}
