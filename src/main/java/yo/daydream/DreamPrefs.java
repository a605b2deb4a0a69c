/*
 * Reads and writes the daydream's volume, full-screen and night-mode settings in a "dream" object
 * of the shared options JSON, with volume nested under "sound". Readers pass canCreate false, so
 * nothing is added and missing values fall back to 0, false and false. Setters pass true, so the
 * objects are created before writing, then invalidate the main-thread options.
 */
package yo.daydream;

import org.json.JSONObject;

import app.json.JsonUtil;
import yo.host.storage.Options;

public class DreamPrefs {
	public static float getVolume() {
		return JsonUtil.getFloatOrDefault(getSoundSettings(false), "volume", 0.0f);
	}

	public static boolean isFullScreen() {
		return JsonUtil.getBoolean(getDreamSettings(false), "fullscreen", false);
	}

	public static boolean isNightMode() {
		return JsonUtil.getBoolean(getDreamSettings(false), "nightMode", false);
	}

	private static JSONObject getSoundSettings(boolean canCreate) {
		return JsonUtil.getOrCreateObject(getDreamSettings(canCreate), "sound", canCreate);
	}

	/**
	 * DreamSettingsActivity calls apply on the options once, after all three setters have run.
	 */
	public static void setVolume(float volume) {
		JSONObject soundSettings = getSoundSettings(true);
		JsonUtil.putDouble(soundSettings, "volume", volume);
		Options options = Options.getMainThreadInstance();
		options.invalidate();
	}

	public static void setNightMode(boolean enabled) {
		JsonUtil.putBoolean(getDreamSettings(true), "nightMode", enabled);
		Options options = Options.getMainThreadInstance();
		options.invalidate();
	}

	/**
	 * canCreate goes both to Options.getInstance and to getOrCreateObject, so every read and write
	 * shares this path.
	 */
	private static JSONObject getDreamSettings(boolean canCreate) {
		return JsonUtil.getOrCreateObject(Options.getInstance(canCreate).getJson(), "dream", canCreate);
	}

	public static void setFullScreen(boolean enabled) {
		JsonUtil.putBoolean(getDreamSettings(true), "fullscreen", enabled);
		Options options = Options.getMainThreadInstance();
		options.invalidate();
	}
}
