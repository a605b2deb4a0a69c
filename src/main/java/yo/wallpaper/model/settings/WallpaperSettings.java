/*
 * Keeps each wallpaper preference as one key in the "wallpaper" object of the shared Options JSON,
 * with a default that getters return when the key is absent. Getters pass false for canCreate and
 * setters pass true, so a setter always has an object to write into. Every setter then marks
 * Options invalid through its main-thread instance and leaves applying to the caller.
 * WeatherSettings uses getSettings and invalidate for its own key in the same section.
 */
package yo.wallpaper.model.settings;

import org.json.JSONObject;

import app.json.JsonUtil;
import yo.host.storage.Options;

/**
 * Reads and writes the "wallpaper" section of Options. Setters only invalidate Options; the caller
 * applies, as the settings screen does once after all of them.
 */
public class WallpaperSettings {
	/** The landscape chosen for the wallpaper, or null to show Home's landscape. */
	public static String getLandscapeId() {
		return JsonUtil.getString(getSettings(false), "landscapeId");
	}

	public static void setLandscapeId(String landscapeId) {
		JsonUtil.putString(getSettings(true), "landscapeId", landscapeId);
		invalidate();
	}

	public static boolean isAnimationsEnabled() {
		return JsonUtil.getBoolean(getSettings(false), "animations", true);
	}

	public static void setAnimationsEnabled(boolean enabled) {
		JsonUtil.putBoolean(getSettings(true), "animations", enabled);
		invalidate();
	}

	/** The 3D tilt effect. */
	public static boolean isParallaxEnabled() {
		return JsonUtil.getBoolean(getSettings(false), "parallax", true);
	}

	public static void setParallax(boolean enabled) {
		JsonUtil.putBoolean(getSettings(true), "parallax", enabled);
		invalidate();
	}

	public static boolean isDarkGlass() {
		return JsonUtil.getBoolean(getSettings(false), "darkGlass", false);
	}

	public static void setDarkGlass(boolean enabled) {
		JsonUtil.putBoolean(getSettings(true), "darkGlass", enabled);
		invalidate();
	}

	/** A centred wallpaper keeps the landscape in the middle whatever home screen page is shown. */
	public static boolean isCentered() {
		return JsonUtil.getBoolean(getSettings(false), "centered", false);
	}

	public static void setCentered(boolean enabled) {
		JsonUtil.putBoolean(getSettings(true), "centered", enabled);
		invalidate();
	}

	public static boolean isStatusBarVisible() {
		return JsonUtil.getBoolean(getSettings(false), "statusBarVisible", true);
	}

	public static void setStatusBarVisible(boolean visible) {
		JsonUtil.putBoolean(getSettings(true), "statusBarVisible", visible);
		invalidate();
	}

	/** The landscape's scale, 1 = as designed. */
	public static float getScale() {
		// setScale stores the value as a double and this reads it back as a float, with 1 when the
		// key is missing.
		return JsonUtil.getFloatOrDefault(getSettings(false), "scale", 1f);
	}

	public static void setScale(float scale) {
		JsonUtil.putDouble(getSettings(true), "scale", scale);
		invalidate();
	}

	/**
	 * The same canCreate flag goes both to the Options instance lookup and to the "wallpaper"
	 * object lookup.
	 */
	static JSONObject getSettings(boolean canCreate) {
		return JsonUtil.getOrCreateObject(Options.getInstance(canCreate).getJson(), "wallpaper", canCreate);
	}

	/**
	 * Nothing is applied here, so several setters in a row cost the caller a single apply.
	 */
	static void invalidate() {
		Options.getMainThreadInstance().invalidate();
	}
}
