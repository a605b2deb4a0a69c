/*
 * Key-value store of settings, seeded in the constructor with defaults; setValues merges a new map
 * over them and then fires onChange. The typed getters read by key and fall back to false or 0
 * when the value is missing or of another type, so callers never hit a cast error. getSaleTimeLeft
 * turns the stored sale end time into the milliseconds left on the current clock.
 */
package yo.host;

import java.util.HashMap;
import java.util.Map;

import app.runtime.event.Signal;
import rs.lib.time.TimeUtil;

/**
 * Settings the publisher can change without a release (ad frequencies, feature switches, radar
 * parameters). No config server is reached here, so the values are the built-in defaults until
 * {@link #setValues} replaces them; onChange fires then.
 */
public class RemoteConfig {
	public final Signal onChange = new Signal();
	private final Map<String, Object> values = new HashMap<>();

	public RemoteConfig() {
		values.put("support_gdpr", false);
		values.put("post_splash_interstitial", false);
		values.put("psi_minimal_launch_count", 3L);
		values.put("psi_display_timeout_sec", 86400L);
		values.put("psi_load_timeout_sec", 5L);
		values.put("exit_ad_minimal_launch_count", 5L);
		values.put("five_star_trick", false);
		values.put("job_controller_update_interval_minutes", 60L);
		values.put("foreca_radar_us_enabled", true);
		values.put("photo_landscape_magic_parallax", true);
		values.put("disable_job_controller_if_aggressive_background_download_allowed", false);
		values.put("sale_end_time", 0L);
	}

	/**
	 * Keys absent from newValues keep their current values, and onChange fires once per call even
	 * when nothing actually changed.
	 */
	public void setValues(Map<String, Object> newValues) {
		values.putAll(newValues);
		onChange.dispatch(null);
	}

	public boolean getBoolean(String key) {
		Object v = values.get(key);
		return v instanceof Boolean ? (Boolean) v : false;
	}

	public long getLong(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).longValue() : 0;
	}

	/**
	 * Null when the key has no value.
	 */
	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	/**
	 * Milliseconds left of the running sale, 0 when none runs.
	 */
	public long getSaleTimeLeft() {
		// With the default end of 0, end minus now is negative and clamps to 0; an end 5000 ms
		// ahead gives 5000.
		long end = getLong("sale_end_time");
		return Math.max(0, end - TimeUtil.now());
	}
}
