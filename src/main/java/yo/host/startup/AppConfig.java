/*
 * Combines static, build-wide settings (edition, store links, language and country lists) with an
 * instance that owns the location manager, widget settings, licence, trial and options loader. The
 * constructor only builds these parts. onLoaded, called once the options are read, wires the
 * listeners and starts the location manager. collectLocationIds and findLandscapeIdForLocationId
 * read across locations, widgets and location info.
 */
package yo.host.startup;

import android.content.Context;

import java.util.HashSet;
import java.util.List;

import yo.host.LicenseManager;
import yo.host.location.FusedLocationMonitor;
import yo.host.storage.DebugPrefs;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.cache.WeatherCache;
import yo.widget.WidgetItem;
import yo.widget.WidgetSettings;

/**
 * The host model: the edition and store this build is for, and the state the host loads from the
 * options (locations, widgets, licence, trial).
 */
public class AppConfig {
	public enum Edition {
		FREE, UNLIMITED
	}

	public enum Store {
		PLAY_STORE, BETA, AMAZON, HUAWEI
	}

	/**
	 * Languages the app has translations for.
	 */
	public static final String[] SUPPORTED_LANGUAGES = {"en", "ru", "de", "fr", "es", "it", "pt", "nl", "pl", "cs", "uk", "ja", "zh", "ko", "tr", "sv", "fi", "nb", "da", "hu", "ro", "el", "bg", "sk", "hr", "sr", "sl", "lt", "lv", "et", "ar", "he", "fa", "hi", "th", "vi", "id", "ms"};

	/**
	 * The landscape a location without one of its own shows.
	 */
	public static final String DEFAULT_LANDSCAPE_ID = "com.yowindow.village";

	/**
	 * These are static and mutable, so every instance and helper below sees the value last set;
	 * isFree and the link helpers read edition on each call.
	 */
	public static Edition edition = Edition.FREE;
	public static boolean isTestBuild = false;
	public static boolean adsDisabled = false;
	public static boolean voteDisabled = false;

	private static final String PACKAGE_FREE = "yo.app.free";
	private static final String PACKAGE_UNLIMITED = "yo.app";

	/**
	 * Set once the recent and favourite lists are read: true when the user fixed a home location.
	 */
	public boolean hasFixedHome;

	private final LocationManager locationManager;
	private final WidgetSettings widgetSettings = new WidgetSettings();
	private final LicenseManager licenseManager;
	private final TrialManager trialManager = new TrialManager();
	/**
	 * Built with this before the constructor body runs, so locationManager and licenseManager are
	 * still null at that moment.
	 */
	private final OptionsLoader optionsLoader = new OptionsLoader(this);

	public AppConfig(Context context) {
		locationManager = new LocationManager();
		// The geo monitor is attached to the new location manager right away, and is given that
		// same manager to report its updates to.
		locationManager.setGeoLocationMonitor(new FusedLocationMonitor(locationManager, context));
		licenseManager = new LicenseManager(context);
	}

	public static boolean isFree() {
		return edition == Edition.FREE;
	}

	/**
	 * Purchases go through the store's billing in the free Play Store build only.
	 */
	public static boolean isBillingEnabled() {
		// A free build for any other store, or the full edition on any store, gives false.
		return isFree() && StoreConfig.store == Store.PLAY_STORE;
	}

	/**
	 * Countries where ads need the user's consent (the EU and EEA), by the device's region.
	 */
	public static boolean isGdprCountry() {
		String country = java.util.Locale.getDefault().getCountry();
		// Only the default locale's country code is compared, so an empty country code matches
		// nothing.
		return java.util.Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "IS", "LI", "NO").contains(country);
	}

	private static String storePage(String packageName) {
		// One store has its own link scheme; every other store gets the market details scheme.
		if (StoreConfig.store == Store.AMAZON) return "amzn://apps/android?p=" + packageName;
		return "market://details?id=" + packageName;
	}

	/**
	 * The store page of this edition.
	 */
	public static String getBasicStoreUrl() {
		return storePage(isFree() ? PACKAGE_FREE : PACKAGE_UNLIMITED);
	}

	/**
	 * The store page of the full version.
	 */
	public static String getUpgradeUrl() {
		return storePage(PACKAGE_UNLIMITED);
	}

	public static String getShareUrl() {
		return "https://play.google.com/store/apps/details?id=" + (isFree() ? PACKAGE_FREE : PACKAGE_UNLIMITED);
	}

	public static String getWebsiteUrl() {
		return "https://yowindow.com";
	}

	/**
	 * No crash-report app id is set up for this build.
	 */
	public static String getHockeyAppId() {
		return null;
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public WidgetSettings getWidgetSettings() {
		return widgetSettings;
	}

	public LicenseManager getLicenseManager() {
		return licenseManager;
	}

	public TrialManager getTrialManager() {
		return trialManager;
	}

	public OptionsLoader getOptionsLoader() {
		return optionsLoader;
	}

	public WeatherManager getWeatherManager() {
		return WeatherManager.geti();
	}

	/**
	 * Points the server client at the server setting: a developer's url when one is set.
	 */
	public void initYoServer() {
		String url = DebugPrefs.getServerUrl();
		// With no override set, the server client keeps its own setting.
		if (url != null) {
			YoServer.geti().setServerUrl(url);
		}
	}

	/**
	 * Main thread, once the options are read: the model starts listening and keeping them up to
	 * date.
	 */
	public void onLoaded() {
		// Must run only after the options are read; the location manager starts last, once the
		// listeners, the weather cache's id provider and the trial subscription are in place.
		optionsLoader.registerListeners();
		WeatherManager.geti().getCache().usedLocationIdsProvider = new LocationIdsProvider();
		trialManager.subscribe();
		locationManager.start();
	}

	/**
	 * Tells the model's listeners that all of it may have changed, so they read it again.
	 */
	public void refresh() {
		locationManager.invalidate();
		locationManager.apply();
	}

	/**
	 * Normalized ids of the locations something refers to: home, the selection, the recent and
	 * favourite lists and the widgets.
	 */
	public HashSet<String> collectLocationIds() {
		HashSet<String> ids = new HashSet<>();
		// Every source goes through addId, which skips null and the home alias, so home is added
		// under its resolved id instead.
		addId(ids, locationManager.resolveHomeId());
		addId(ids, locationManager.resolveId(locationManager.getSelectedId()));
		// Recent ids are added as stored, without the resolveId step that the selection and the
		// widgets get.
		List<String> recents = locationManager.getRecentLocations();
		for (String id : recents) {
			addId(ids, id);
		}
		addId(ids, locationManager.getFixedHomeId());
		for (WidgetItem item : widgetSettings.getWidgets()) {
			addId(ids, locationManager.resolveId(item.locationId));
		}
		return ids;
	}

	private static void addId(HashSet<String> ids, String id) {
		if (id == null || Location.ID_HOME.equals(id)) return;
		// Normalizing before insertion makes different spellings of one location collapse into a
		// single set entry.
		ids.add(LocationUtil.normalizeId(id));
	}

	/**
	 * The landscape shown for the location: its own, else the one chosen for the geo location
	 * when it is home and has none ("#global"), else the default.
	 */
	public String findLandscapeIdForLocationId(String locationId) {
		String id = locationManager.resolveId(locationId);
		LocationInfo info = id == null ? null : LocationInfoCollection.geti().get(id);
		String landscapeId = info == null ? null : info.resolveLandscapeId();
		// A location counts as geo when it is the home alias itself, or when it resolves to home
		// while no fixed home is set.
		boolean geo = Location.ID_HOME.equals(locationId) || (id != null && id.equals(locationManager.resolveHomeId()) && locationManager.getFixedHomeId() == null);
		if (geo && (landscapeId == null || "#global".equals(landscapeId))) {
			GeoLocationInfo gi = locationManager.getGeoLocationInfo();
			landscapeId = gi == null ? null : gi.getLandscape();
		}
		// A location with its own landscape returns it. A non-geo location with "#global" or none
		// gets the default. A geo location with none uses the geo info's landscape, and gets the
		// default only when that is missing or "#global" too.
		if (landscapeId == null || "#global".equals(landscapeId)) {
			landscapeId = DEFAULT_LANDSCAPE_ID;
		}
		return landscapeId;
	}
}
