/*
 * Static readers and writers for developer switches and values, all stored in one private shared
 * preferences file. Boolean switches go through get and put. put also invalidates the main-thread
 * Options. The server url, the minimal hours and the parallax switch are written straight to the
 * preferences and do not mark the options changed. Each call fetches the preferences again through
 * AppHost, so the host must hold a context before any method here runs.
 */
package yo.host.storage;

import android.content.Context;
import android.content.SharedPreferences;

import yo.host.AppHost;

/**
 * Developer settings, kept in the "debug" shared preferences. Off by default, so a release run
 * behaves as the store build.
 */
public class DebugPrefs {
	/**
	 * All keys in this class, including the parallax switch, share this one file.
	 */
	private static final String FILE = "debug";

	/**
	 * Parallax debugging panel switch.
	 */
	public static class ParallaxPrefs {
		/**
		 * Stored under the same file as the other switches, but ParallaxPrefs does not invalidate
		 * the options when it writes.
		 */
		public static boolean isParallaxPanelEnabled() {
			return prefs().getBoolean("parallax_panel", false);
		}

		public static void setParallaxPanelEnabled(boolean value) {
			prefs().edit().putBoolean("parallax_panel", value).apply();
		}
	}

	/**
	 * Fetched again on every call instead of being kept in a field.
	 */
	private static SharedPreferences prefs() {
		return AppHost.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Every switch read through here is false until it has been written.
	 */
	private static boolean get(String key) {
		return prefs().getBoolean(key, false);
	}

	/**
	 * A switch change marks the options changed, as the options' own setters do, so the screen
	 * that applies them tells the options' listeners (the debug panel, the FPS counter).
	 */
	private static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
		Options.getMainThreadInstance().invalidate();
	}

	/**
	 * Reads the stored values once more; the preferences object caches them, so this only makes
	 * sure the file is open.
	 */
	public static void load() {
		prefs();
	}

	public static boolean isEnabled() {
		return get("enabled");
	}

	public static void setEnabled(boolean value) {
		put("enabled", value);
	}

	/**
	 * The weather and location server base url set by a developer (the start command sets it to
	 * the local server); null means the built-in one.
	 */
	public static String getServerUrl() {
		return prefs().getString("server_url", null);
	}

	public static void setServerUrl(String url) {
		prefs().edit().putString("server_url", url).apply();
	}

	public static boolean isDebugVisible() {
		return get("debug_visible");
	}

	public static void setDebugVisibility(boolean value) {
		put("debug_visible", value);
	}

	public static boolean isDebugPanelEnabled() {
		return get("debug_panel");
	}

	public static void setDebugPanelEnabled(boolean value) {
		put("debug_panel", value);
	}

	public static boolean isFpsCounterEnabled() {
		return get("fps_counter");
	}

	public static void setFpsCounterEnabled(boolean value) {
		put("fps_counter", value);
	}

	public static boolean isDoNotLockLandscapes() {
		return get("do_not_lock_landscapes");
	}

	public static void setDoNotLockLandscapes(boolean value) {
		put("do_not_lock_landscapes", value);
	}

	/**
	 * Premium landscapes open when a developer turned locking off, never in the free edition.
	 */
	public static boolean isPremiumUnlocked() {
		// Needs all three: a paid license, the master "enabled" switch and
		// "do_not_lock_landscapes". With do_not_lock_landscapes on but enabled off, this is still
		// false.
		return !AppHost.getInstance().getModel().getLicenseManager().isFree() && isEnabled() && isDoNotLockLandscapes();
	}

	/**
	 * Promo mode dresses the screen for store screenshots.
	 */
	public static boolean isPromoMode() {
		return get("promo_mode");
	}

	public static boolean isTomorrowVisible() {
		return get("tomorrow_visible");
	}

	public static void setTomorrowVisible(boolean value) {
		put("tomorrow_visible", value);
	}

	public static boolean isInterstitialDisabled() {
		return get("interstitial_disabled");
	}

	public static int getMinimalHoursToFillScreen() {
		// A value of 0 is returned when nothing was stored.
		return prefs().getInt("minimal_hours_to_fill_screen", 0);
	}

	public static void setMinimalHoursToFillScreen(int value) {
		// A plain write; the options are not invalidated.
		prefs().edit().putInt("minimal_hours_to_fill_screen", value).apply();
	}

	/**
	 * The sample build ships under its own package name.
	 */
	public static boolean isSampleApp(Context context) {
		// A package named, for example, "x.sample" counts; the test is a suffix match on the full
		// package name.
		return context.getPackageName().endsWith(".sample");
	}
}
