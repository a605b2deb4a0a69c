/*
 * Reads and writes one flag, "showWeather" (default true), through WallpaperSettings' section
 * lookup and invalidation, so the caller must still apply Options.
 */
package yo.wallpaper.model.settings;

import app.json.JsonUtil;

/**
 * Whether the wallpaper shows the weather panel; kept in the "wallpaper" section of Options.
 */
public class WeatherSettings {
	public static boolean isShowWeather() {
		return JsonUtil.getBoolean(WallpaperSettings.getSettings(false), "showWeather", true);
	}

	public static void setShowWeather(boolean show) {
		JsonUtil.putBoolean(WallpaperSettings.getSettings(true), "showWeather", show);
		WallpaperSettings.invalidate();
	}
}
