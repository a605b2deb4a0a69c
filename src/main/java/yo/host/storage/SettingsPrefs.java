/*
 * Static access to the user's settings and small counters, kept in a private shared preferences
 * file. Typed getters and setters wrap the preferences, and each named setting uses its own key
 * with a fixed default. Writes use apply. The only state held in memory is timeOffset, which the
 * debug clock sets and which is not stored.
 */
package yo.host.storage;

import android.content.Context;
import android.content.SharedPreferences;

import rs.lib.time.TimeUtil;
import yo.host.AppHost;

/**
 * The user's settings and the app's small bookkeeping values (launch count, guides seen, hints
 * shown), kept in the "settings" shared preferences.
 */
public class SettingsPrefs {
	/**
	 * Offset in ms added to the clock by the debug time setting.
	 */
	public static long timeOffset = 0;

	/**
	 * Every key in this class lives in this one file.
	 */
	private static final String FILE = "settings";

	/**
	 * Fetched again on every call; like DebugPrefs, it needs AppHost to hold a context.
	 */
	private static SharedPreferences prefs() {
		return AppHost.getInstance().getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return prefs().getBoolean(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	/**
	 * Same as putBoolean; both names write the same key.
	 */
	public static void setBoolean(String key, boolean value) {
		putBoolean(key, value);
	}

	public static long getLong(String key, long defaultValue) {
		return prefs().getLong(key, defaultValue);
	}

	public static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	/**
	 * Private, so int values are reached only through the named accessors below.
	 */
	private static int getInt(String key, int defaultValue) {
		return prefs().getInt(key, defaultValue);
	}

	private static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static long getLaunchCount() {
		return getLong("launch_count", 0);
	}

	public static void setLaunchCount(long value) {
		putLong("launch_count", value);
	}

	/**
	 * A first run is one with no launch counted yet.
	 */
	public static boolean isFirstRun() {
		// A count of exactly 1 is neither a first run nor a finished one: isFirstRun needs 0 and
		// isFirstRunDone needs more than 1.
		return getLaunchCount() == 0;
	}

	public static boolean isFirstRunDone() {
		// True from the second counted launch onward.
		return getLaunchCount() > 1;
	}

	/**
	 * The version code of the running build, stored at each start.
	 */
	public static int getVersionCode() {
		return getInt("version_code", 0);
	}

	/**
	 * The version code the app ran with before the current start; 0 on a fresh install.
	 */
	public static int getLastVersionCode() {
		return getInt("last_version_code", 0);
	}

	/**
	 * Called once per process start: the stored version becomes the last one.
	 */
	public static void updateVersionCode(int versionCode) {
		int stored = getVersionCode();
		// An unchanged version returns early, so last_version_code keeps the version from before
		// the last real upgrade.
		if (stored == versionCode) return;
		// Worked example: with 41 stored and 42 running, last becomes 41 and current becomes 42.
		// On a fresh install the stored value is 0, so last stays 0.
		putInt("last_version_code", stored);
		putInt("version_code", versionCode);
	}

	public static String getRegion() {
		// Null when no region was stored.
		return prefs().getString("region", null);
	}

	public static long getLocationResolveTime() {
		return getLong("location_resolve_time", 0);
	}

	public static boolean isDigestsDiscarded() {
		return getBoolean("digests_discarded", false);
	}

	public static void setDigestsDiscarded() {
		// Written only as true; nothing in this class sets it back.
		putBoolean("digests_discarded", true);
	}

	public static boolean isRegionsUpgraded() {
		return getBoolean("regions_upgraded", false);
	}

	public static void setRegionsUpgraded() {
		// A one-way flag, like digests_discarded.
		putBoolean("regions_upgraded", true);
	}

	public static void setLastLandscapeId(String id) {
		prefs().edit().putString("last_landscape_id", id).apply();
	}

	public static void setLastExitTime(long time) {
		putLong("last_exit_time", time);
	}

	public static boolean isSwipeHintShown() {
		return getBoolean("swipe_hint_shown", false);
	}

	public static boolean isTapHintShown() {
		return getBoolean("tap_hint_shown", false);
	}

	public static boolean isTimeHintShown() {
		return getBoolean("time_hint_shown", false);
	}

	public static boolean isLocationHintShown() {
		return getBoolean("location_hint_shown", false);
	}

	public static boolean isAnimationEnabled() {
		// Defaults to true, so animation is on until it is turned off.
		return getBoolean("animation", true);
	}

	public static boolean isFun() {
		// Same value as isFunEnabled, under the same key.
		return isFunEnabled();
	}

	public static boolean isFunEnabled() {
		return getBoolean("fun", true);
	}

	public static void setFunEnabled(boolean value) {
		putBoolean("fun", value);
	}

	public static boolean isAnimatePhotoLandscapes() {
		return getBoolean("animate_photo_landscapes", true);
	}

	public static void setAnimatePhotoLandscapes(boolean value) {
		putBoolean("animate_photo_landscapes", value);
	}

	public static boolean isParallaxEffect() {
		return getBoolean("parallax_effect", true);
	}

	public static void setParallaxEffect(boolean value) {
		putBoolean("parallax_effect", value);
	}

	public static boolean isExitConfirmationEnabled() {
		return getBoolean("exit_confirmation", true);
	}

	public static void setExitConfirmationEnabled(boolean value) {
		putBoolean("exit_confirmation", value);
	}

	public static boolean isFullScreen() {
		return getBoolean("full_screen", false);
	}

	public static void setFullScreen(boolean value) {
		putBoolean("full_screen", value);
	}

	public static boolean isStatusBarVisible() {
		// Not stored on its own; it is the inverse of full_screen.
		return !isFullScreen();
	}

	public static boolean isProgressEnabled() {
		return getBoolean("progress", true);
	}

	public static boolean isInspectorGuideSeen() {
		return getBoolean("inspector_touch_done", false);
	}

	public static void setInspectorTouchDone(boolean value) {
		putBoolean("inspector_touch_done", value);
	}

	public static boolean isLocationGuideSeen() {
		return getBoolean("location_guide_seen", false);
	}

	public static boolean isRateDialogSeen() {
		return getBoolean("rate_dialog_seen", false);
	}

	public static boolean isRatingSeen() {
		return getBoolean("rated", false);
	}

	public static void markRated() {
		putBoolean("rated", true);
	}

	public static void onRateClicked() {
		// Marks both the dialog as seen and the rating as done in one call.
		putBoolean("rate_dialog_seen", true);
		markRated();
	}

	public static boolean isSaleFirstSeen() {
		return getBoolean("sale_first_seen", false);
	}

	public static boolean isSaleSeen() {
		return getBoolean("sale_seen", false);
	}

	public static boolean isStorageWarningSeen() {
		return getBoolean("storage_warning_seen", false);
	}

	/**
	 * Recorded purchases only: billing answers unpaid in the free edition, so this stays false
	 * unless a purchase was stored.
	 */
	public static boolean isPurchased() {
		return getBoolean("purchased", false);
	}

	public static void markLandscapeSelected() {
		putBoolean("landscape_selected", true);
	}

	public static boolean wasLandscapeSelected() {
		return getBoolean("landscape_selected", false);
	}

	public static void markPhotoLandscapeMade() {
		putBoolean("photo_landscape_made", true);
	}

	public static long getLastShownTime() {
		return getLong("promo_last_shown_time", 0);
	}

	public static int getPromoCount() {
		return getInt("promo_count", 0);
	}

	/**
	 * The promo counter; the time it was last shown is stored with it.
	 */
	public static void setPromoCount(int value) {
		putInt("promo_count", value);
		// Each counter change also stamps the current time, which getLastShownTime reads back.
		putLong("promo_last_shown_time", TimeUtil.now());
	}

	/**
	 * The external storage warning's "Show again" box: unticked, the warning counts as seen.
	 */
	public static void setShowAgain(boolean value) {
		// The value is stored inverted: ticking "Show again" (true) writes storage_warning_seen as
		// false.
		putBoolean("storage_warning_seen", !value);
	}

	/**
	 * Sets the debug clock: the offset between the given time and now.
	 */
	public static void setTime(long time) {
		// Worked example: a time one hour ahead of now gives an offset of 3,600,000 ms. Passing
		// the current time gives about 0.
		timeOffset = time - System.currentTimeMillis();
	}

	/**
	 * The free edition offers to uninstall itself once the full one was bought.
	 */
	public static boolean shouldOfferFreeUninstall() {
		// Reads the same "purchased" flag as isPurchased.
		return isPurchased();
	}
}
