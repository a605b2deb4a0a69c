/*
 * Moves persisted app options between the JSON options tree and the in-memory models. load runs on
 * a worker thread. It reads landscape state from the database, then readFromOptions fills location
 * infos, the recent and favorite lists, a home location, units, widgets and weather, and purges
 * unreferenced locations; server setup and provider migration follow. registerListeners must come
 * after load, hooking model change signals to listener objects owned by this loader. The write
 * methods rebuild their option nodes from scratch on the main-thread options instance, while the
 * read methods use the loaded instance.
 */
package yo.host.startup;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.collections.ListUtils;
import app.runtime.event.EventListener;
import astro.GeoLocation;
import app.json.JsonUtil;
import j.a.property.Property;
import app.units.UnitManager;
import app.units.UnitSystem;
import com.crashlytics.android.Crashlytics;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.storage.DebugPrefs;
import yo.host.storage.Options;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.database.LocationRepository;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.repository.YoRepository;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;
import yo.widget.WidgetSettings;

public class OptionsLoader {
	/**
	 * Application object that supplies the location manager, widget settings and the set of used
	 * location ids, and receives the hasFixedHome flag.
	 */
	private AppConfig host;
	/**
	 * Created once per loader, so registerListeners attaches these exact instances to the change
	 * signals.
	 */
	private EventListener managerListener = new ServerRefreshListener(this);
	private EventListener locationsListener = new LocationRefreshListener(this);
	private EventListener landscapesListener = new ServiceInitListener(this);

	public OptionsLoader(AppConfig app) {
		this.host = app;
	}

	/**
	 * Checks for the old locations node on the loaded instance but removes it from the main-thread
	 * instance, which is the one the write methods persist.
	 */
	final void dropLegacyLocations() {
		if (JsonUtil.getObject(Options.getLoadedInstance().getData(), "locations") != null) {
			AppLog.info("Options", "handleLocationInfosUpdate: dropping locations node");
			JsonUtil.remove((JSONObject) Options.getMainThreadInstance().getData(), "locations");
		}
	}

	/**
	 * Removes location infos that the host does not report as used and that are not among the
	 * default infos, first from the in-memory collection and then from the location repository.
	 * Ids are normalized before they are compared, so keys stored in another form still match the
	 * used set.
	 */
	private void purgeUnusedLocations() {
		HashSet<String> usedIds = host.collectLocationIds();
		LocationInfoCollection locationInfoCollection = LocationInfoCollection.geti();
		Map<String, LocationInfo> locationInfoMap = locationInfoCollection.getMap();

		List<String> purgedIds = new ArrayList();
		// collect ids that are neither in use nor among the default locations
		for(String id: locationInfoMap.keySet()) {
			id = LocationUtil.normalizeId(id);
			if (usedIds.contains(id)) continue;
			// Default infos are kept even when nothing references them, so the default set stays
			// in the collection.
			boolean isDefault = ListUtils.find(LocationInfoCollection.getsDefaultInfos(), new LocationIdFilter(this, id)) != null;
			if (isDefault) continue;
			purgedIds.add(id);
		}
		AppLog.infoFormat("Options", "purgeLocations: unused %d of %d", purgedIds.size(), locationInfoMap.size());
		// Nothing unused means no collection edits and no repository call.
		if (purgedIds.isEmpty()) return;
		for (int i = 0; i < purgedIds.size(); i++) {
			// The collection map is looked up by the numeric form of the id, while the repository
			// below receives the normalized ids gathered above.
			String id = LocationUtil.idToNumber(purgedIds.get(i));
			LocationInfo locationInfo = locationInfoMap.get(id);
			AppLog.debug("location purged, id=" + id);
			locationInfoCollection.remove(locationInfo);
		}

		// The database removal is done once for the whole batch, after all in-memory removals.
		YoRepository.geti().getLocationRepository().removeEntities(purgedIds);
	}

	/**
	 * Order matters here. Location infos must be in the collection before the lists are read and
	 * the home is resolved. The purge runs last, after the lists, home, units, widgets and weather
	 * are set. Any JSONException, from stored options or from the built-in defaults, is rethrown
	 * unchecked and aborts load.
	 */
	private void readFromOptions() {
		try {

			boolean migrationNeeded = LocationRepository.migrationFromOptionsNeeded();
			AppLog.infoFormat("Options", "readFromOptions: migrate locations from options %b", migrationNeeded);

			// move location infos from the options into the database
			if (migrationNeeded) {
				readLocationInfos();
				// Persists the collection just filled from the options into the database.
				YoRepository.geti().getLocationRepository().storeLocationInfosToDb();
			}

			readLocationLists();
			String homeId = host.getLocationManager().resolveHomeId();
			LocationInfo homeInfo = LocationInfoCollection.geti().get(homeId);
			// A home id with no info is written to the crash report and logged as a non-fatal
			// exception. Oxford then becomes home, which needs Oxford's info in the collection.
			if (homeInfo == null) {
				Crashlytics.setString("homeId", homeId);
				Crashlytics.logException(new IllegalStateException("homeInfo is null, Oxford assigned"));
				useOxfordAsHome();
			}

			readUnitSystem();
			readWidgets();
			readWeather();
			purgeUnusedLocations();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills LocationInfoCollection from the options' locations/location array, or from a built-in
	 * list of demo cities when that array is absent, then makes sure Oxford is present. An info
	 * already in the collection under the same id is updated in place. A new info is added only
	 * when readJson reports success.
	 */
	private void readLocationInfos() throws JSONException {
		Property options = Options.getLoadedInstance();
		JSONArray locationsJson = JsonUtil.getArray((JSONObject) options.getData(), "locations/location");
		if (locationsJson == null) {
			String defaultLocations =
					"{\n" +
							"\t\t\"location\" :[\n" +
							"\t\t{\n" +
							"         \"landscape\": \"com.yowindow.town\",\n" +
							"\t\t  \"demo\": \"true\",\n" +
							"         \"server\": {\n" +
							"             \"id\": \"gn:3067696\",\n" +
							"             \"name\": \"Prague\",\n" +
							"             \"path\": \"3077311/3067695/3067696\",\n" +
							"             \"latitude\": \"50.09\",\n" +
							"             \"longitude\": \"14.42\",\n" +
							"             \"e_time_zone\": \"2:00\",\n" +
							"             \"season_map\": \"02.15:naked/03.15:spring/06.01:summer/10.01:autumn/11.01:naked/11.28:winter\",\n" +
							"             \"icao_id\": \"LKKB\",\n" +
							"             \"e_digest\": \"83f6a0282de2f43a30f4ee021e6f99ba_2:00\"\n" +
							"            }\n" +
							"        },\n" +
							"        {\n" +
							"\t\t     demo: \"true\",\n" +
							"            server: {\n" +
							"\"icao_distance\": \"1.82548\",\n" +
							"\"id\": \"5128581\",\n" +
							"\"latitude\": \"40.71\",\n" +
							"\"longitude\": \"-74.01\",\n" +
							"\"season_map\": \"02.25:naked/04.02:spring/05.02:summer/10.17:autumn/11.22:naked/12.17:winter\",\n" +
							"\"p\": \"8175133\",\n" +
							"\"e_digest\": \"ca0242db9123aef4dc2bb5e3f405fb13_-5:00\",\n" +
							"\"elevation\": \"57\",\n" +
							"\"e_time_zone\": \"-5:00\",\n" +
							"\"path\": \"6252001/5128638/5128581\",\n" +
							"\"landscapes\": {\n" +
							"\"l\": [\n" +
							"{\n" +
							"\"id\": \"640\",\n" +
							"\"name\": \"Empire State Building\",\n" +
							"\"v\": \"9\",\n" +
							"\"geoname_id\": \"5128581\"\n" +
							"},\n" +
							"{\n" +
							"\"id\": \"150\",\n" +
							"\"name\": \"Liberty Statue\",\n" +
							"\"geoname_id\": \"5128581\"\n" +
							"},\n" +
							"{\n" +
							"\"id\": \"203\",\n" +
							"\"name\": \"Lower Manhattan\",\n" +
							"\"geoname_id\": \"5128581\"\n" +
							"},\n" +
							"{\n" +
							"\"geoname_id\": \"5128581\",\n" +
							"\"name\": \"New York skyline\",\n" +
							"\"id\": \"204\"\n" +
							"},\n" +
							"{\n" +
							"\"id\": \"210\",\n" +
							"\"name\": \"Brooklyn Bridge\",\n" +
							"\"geoname_id\": \"5128581\"\n" +
							"},\n" +
							"{\n" +
							"\"id\": \"147\",\n" +
							"\"name\": \"Chrysler Building\",\n" +
							"\"geoname_id\": \"5128581\"\n" +
							"}\n" +
							"]\n" +
							"},\n" +
							"\"country_name\": \"United States\",\n" +
							"\"icao_name\": \"MANHATTAN/DWNTWN\",\n" +
							"\"name\": \"New York\",\n" +
							"\"icao_id\": \"KJRB\"\n" +
							"}\n" +
							"\t\t  },\n" +
							"         {\n" +
							"             \"landscape\": \"com.yowindow.valley\",\n" +
							"\t\t      \"demo\": \"true\",\n" +
							"             \"server\": {\n" +
							"                 \"id\": \"gn:2775220\",\n" +
							"                 \"name\": \"Innsbruck\",\n" +
							"                 \"path\": \"2782113/2763586/2775220\",\n" +
							"                 \"latitude\": \"47.26\",\n" +
							"                 \"longitude\": \"11.39\",\n" +
							"                 \"e_time_zone\": \"2:00\",\n" +
							"                 \"season_map\": \"03.01:naked/03.21:spring/06.21:summer/09.23:autumn/12.01:naked/12.22:winter\",\n" +
							"                 \"icao_id\": \"LOWI\",\n" +
							"                 \"e_digest\": \"6c404058d1c87b2fcb325bec9fc4251a_2:00\",\n" +
							"                 \"currentProviderId\": \"metar\",\n" +
							"                 \"forecastProviderId\": \"yrno\"\n" +
							"             }\n" +
							"         },\n" +
							"\n" +
							"\n" +
							"        {\n" +
							"            \"landscape\": \"com.yowindow.oriental\",\n" +
							"\t\t     \"demo\": \"true\",\n" +
							"\t\t    \"server\": {\n" +
							"                \"id\": \"gn:1850147\",\n" +
							"                \"name\": \"Tokyo\",\n" +
							"                \"path\": \"1861060/1850144/1850147\",\n" +
							"                \"latitude\": \"35.61\",\n" +
							"                \"longitude\": \"139.58\",\n" +
							"                \"e_time_zone\": \"9:00\",\n" +
							"                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
							"                \"icao\": \"RJTT\",\n" +
							"                \"e_digest\": \"676089cc3f26ba1f7b105a10c12e4ad2_9:00\"\n" +
							"            }\n" +
							"        },\n" +
							"        {\n" +
							"            \"landscape\": \"com.yowindow.seaside\",\n" +
							"\t\t     \"demo\": \"true\",\n" +
							"\t\t    \"server\": {\n" +
							"                \"id\": \"gn:5368361\",\n" +
							"                \"name\": \"Los Angeles\",\n" +
							"                \"path\": \"6252001/5332921/5368361\",\n" +
							"                \"latitude\": \"34.05\",\n" +
							"                \"longitude\": \"-118.24\",\n" +
							"                \"e_time_zone\": \"-8:00\",\n" +
							"                \"season_map\": \"02.20:spring/03.20:summer/12.05:autumn/12.20:naked\",\n" +
							"                \"icao\": \"KCQT\",\n" +
							"                \"e_digest\": \"b1daac9c30d379a57eb0ef40a30aac65_-8:00\"\n" +
							"            }\n" +
							"        },\n" +
							"        {\n" +
							"\t\t     \"demo\": \"true\",\n" +
							"\t\t    \"server\": {\n" +
							"                \"id\": \"gn:2643743\",\n" +
							"                \"name\": \"London\",\n" +
							"                \"path\": \"2635167/6269131/2643743\",\n" +
							"                \"latitude\": \"51.51\",\n" +
							"                \"longitude\": \"-0.13\",\n" +
							"                \"e_time_zone\": \"0:00\",\n" +
							"                \"season_map\": \"01.01:winter/03.01:naked/03.20:spring/06.21:summer/09.23:autumn/11.15:naked\",\n" +
							"                \"icao\": \"EGRB\",\n" +
							"                \"e_digest\": \"48d9ed409545983960adac54f78c8802_00:00\",\n" +
							"landscapes: {\n" +
							"l: [\n" +
							"{\n" +
							"id: \"558\",\n" +
							"v: \"2\",\n" +
							"name: \"Parliament\",\n" +
							"geoname_id: \"2643743\"\n" +
							"},\n" +
							"{\n" +
							"name: \"Saint Paul Cathedral\",\n" +
							"v: \"2\",\n" +
							"geoname_id: \"2643743\",\n" +
							"id: \"504\"\n" +
							"},\n" +
							"{\n" +
							"name: \"Tower Bridge\",\n" +
							"v: \"2\",\n" +
							"geoname_id: \"2643743\",\n" +
							"id: \"506\"\n" +
							"},\n" +
							"{\n" +
							"id: \"505\",\n" +
							"name: \"Tower\",\n" +
							"geoname_id: \"2643743\"\n" +
							"},\n" +
							"{\n" +
							"name: \"London skyline\",\n" +
							"geoname_id: \"2643743\",\n" +
							"id: \"502\"\n" +
							"},\n" +
							"{\n" +
							"id: \"501\",\n" +
							"name: \"Buckingham Palace\",\n" +
							"geoname_id: \"2643743\"\n" +
							"}\n" +
							"]\n" +
							"}\n" +
							"            }\n" +
							"       }\n" +
							"\t    ]\n" +
							"       }";
			// The default text wraps the array in an object, so the array is taken from its
			// location key.
			locationsJson = new JSONObject(defaultLocations).getJSONArray("location");
		}

		boolean oxfordFound = false;
		for (int i=0; i < locationsJson.length(); i++) {
			JSONObject locationJson = locationsJson.getJSONObject(i);
			JSONObject serverJson = JsonUtil.getOrCreateObject(locationJson, "server", false);
			String id = JsonUtil.getString(serverJson, "id");
			// The id is normalized so that the lookup and the Oxford check use the same form as
			// the collection keys.
			id = LocationUtil.normalizeId(id);
			if (GeneralUtils.equalsNullSafe(id, "gn:2640729")) {
				oxfordFound = true;
			}

			LocationInfo info = LocationInfoCollection.geti().get(id);
			boolean added = false;
			if (info == null) {
				info = new LocationInfo(null);
				added = true;
			}
			boolean success = info.readJson(locationJson);
			// A failed read keeps a new info out of the collection, while an existing info stays
			// in it even if its read fails.
			if (success && added) {
				LocationInfoCollection.geti().put(info);
			}
		}

		// Oxford serves as the fallback home, so it must always be present
		if (!oxfordFound) {
			// Oxford is parsed from fixed text. A failed read throws, because useOxfordAsHome
			// relies on this info as the fallback home.
			JSONObject locationJson = new JSONObject(
					"        {\n" +
							"            \"landscape\": \"com.yowindow.village\",\n" +
							"\t\t    \"server\": {\n" +
							"                \"id\": \"gn:2640729\",\n" +
							"                \"name\": \"Oxford\",\n" +
							"                \"path\": \"2635167/6269131/2640729\",\n" +
							"                \"latitude\": \"51.75\",\n" +
							"                \"longitude\": \"-1.26\",\n" +
							"                \"e_time_zone\": \"01:00\",\n" +
							"                \"season_map\": \"02.15:naked/04.01:spring/06.01:summer/09.15:autumn/11.01:naked/12.15:winter\",\n" +
							"                \"icao\": \"EGTK\",\n" +
							"                \"e_digest\": \"c2f98733a6e2bbcce98286a1694b0d47_01:00\"\n" +
							"            }\n" +
							"        }\n" +
							"\t    ]\n" +
							"    }");
			LocationInfo info = new LocationInfo(null);
			if (!info.readJson(locationJson)) {
				throw new RuntimeException("oxford data are broken");
			}
			LocationInfoCollection.geti().put(info);
		}
	}

	/**
	 * Chooses the source of each list. With both nodes stored, each list is read from its own
	 * node. With only favorites stored, recent is filled from favorites using
	 * DeviceConfig.recentLocationsMode. With only recent stored, favorites get the six default
	 * ids. With neither stored, both lists get the same six default ids.
	 */
	private void readLocationLists() throws JSONException {
		Property options = Options.getLoadedInstance();
		LocationManager locationManager = host.getLocationManager();
		JSONObject jsonRecentLocations = (JSONObject) JsonUtil.getNode((JSONObject) options.getData(), "recentLocations");
		JSONObject jsonFavoriteLocations = (JSONObject) JsonUtil.getNode((JSONObject) options.getData(), "favoriteLocations");

		boolean hasFavorites = jsonFavoriteLocations != null;
		// Recent is derived from favorites only when favorites exist and recent does not; every
		// other case falls into the defaults branch.
		boolean useFavoritesForRecent = hasFavorites && jsonRecentLocations == null;

		if (!useFavoritesForRecent) {
			//load defaults
			if (jsonRecentLocations == null) {
				jsonRecentLocations = new JSONObject(
						"\t\t    {" +
								"\t\t      location: [ " +
								"\t\t\t\t{id:\"gn:3067696\"}," +
								"\n\t\t\t\t{id:\"gn:5128581\"}," +
								"\n\t\t\t\t{id:\"gn:2775220\"}," +
								"\n\t\t\t  \t{ id:\"gn:1850147\"}," +
								"\n\t\t\t  \t{ id:\"gn:5368361\"}," +
								"\n\t\t      \t{ id:\"gn:2643743\"}" +
								"\n\t\t\t\t]" +
								"\n\t\t    }");
			}

			if (!hasFavorites) {
				jsonFavoriteLocations = new JSONObject(
						"\t\t    {" +
								"\t\t      location: [ " +
								"\t\t\t\t{id:\"gn:3067696\"}," +
								"\n\t\t\t\t{id:\"gn:5128581\"}," +
								"\n\t\t\t\t{id:\"gn:2775220\"}," +
								"\n\t\t\t  \t{ id:\"gn:1850147\"}," +
								"\n\t\t\t  \t{ id:\"gn:5368361\"}," +
								"\n\t\t      \t{ id:\"gn:2643743\"}" +
								"\n\t\t\t\t]" +
								"\n\t\t    }");
			}
		}

		if (useFavoritesForRecent) {
			// no recent list stored, fill the recent locations from the favorites
			locationManager.readRecentLocationsJson(jsonFavoriteLocations, DeviceConfig.recentLocationsMode);
		} else {
			locationManager.readRecentLocationsJson(jsonRecentLocations);
		}

		// Favorites are read after recent in both branches, and the manager is applied only once
		// both lists are set.
		locationManager.readFavoriteLocationsJson(jsonFavoriteLocations);
		locationManager.apply();
		// hasFixedHome is derived after apply, from whether the manager reports a fixed home id.
		host.hasFixedHome = locationManager.getFixedHomeId() != null;
	}

	/**
	 * Picks the unit system from the stored selected id, or from the detected id when none is
	 * stored. An id the manager does not know is logged and replaced by us. For example, selected
	 * "xyz" gives an error log and the us system.
	 */
	private void readUnitSystem() throws JSONException {
		JSONObject jUnitSystem = JsonUtil.getObject(Options.getLoadedInstance().getData(), "unitSystem");

		String unitSystemId = null;
		if(jUnitSystem != null) unitSystemId = JsonUtil.getString(jUnitSystem, "selected");
		if (unitSystemId == null) unitSystemId = UnitManager.getInstance().detectSystemId();
		UnitSystem system = UnitManager.getInstance().getSystem(unitSystemId);
		if (system == null) {
			AppLog.error("Unexpected unit system, id=" + unitSystemId);
			unitSystemId = "us";
			system = UnitManager.getInstance().getSystem(unitSystemId);
		}
		// Only the custom system carries its own values. If the customUnitSystem node is missing,
		// this is logged and the custom system is used as it stands.
		if (GeneralUtils.equalsNullSafe(unitSystemId, "custom")) {
			JSONObject customJson = JsonUtil.getObject(jUnitSystem, "customUnitSystem");
			if (customJson == null) {
				AppLog.error("customUnitSystem node missing");
			} else {
				system.fromJson(customJson);
				system.validate();
			}
		}
		// The final id is set rather than the original, so a fallback to us also becomes the
		// current system.
		UnitManager.getInstance().setCurrentSystem(unitSystemId);
	}

	private void readWeather() {
		Property options = Options.getLoadedInstance();
		WeatherManager weatherManager = WeatherManager.geti();
		JSONObject json = (JSONObject) JsonUtil.getNode((JSONObject) options.getData(), "weather");
		// Without a weather node, WeatherManager keeps whatever state it already has.
		if (json == null) return;
		weatherManager.readJson(json);
	}

	private void readWidgets() throws JSONException {
		Property options = Options.getLoadedInstance();
		WidgetSettings widgetSettings = host.getWidgetSettings();
		JSONObject json = (JSONObject) JsonUtil.getNode((JSONObject) options.getData(), "widgets");
		// Without a widgets node, the widget settings are left unchanged.
		if (json == null) return;
		widgetSettings.fromJson(json);
	}

	/**
	 * Makes Oxford the home. The geolocation info is pointed at Oxford's id and coordinates and
	 * applied. Then geolocation is turned off, the fixed home and the selection are cleared, the
	 * IP-based info is discarded, and the manager is applied.
	 */
	private void useOxfordAsHome() {
		LocationManager locationManager = host.getLocationManager();
		String id = LocationUtil.normalizeId("2640729");
		GeoLocationInfo geoLocationInfo = locationManager.getGeoLocationInfo();
		geoLocationInfo.setLocationId(id);

		// Requires Oxford's info to be in the collection; readLocationInfos adds it when its
		// source lacks it.
		GeoLocation location = LocationInfoCollection.geti().get(id).getServerInfo().getEarthPosition();
		geoLocationInfo.setCoordinates(location.getLatitude(), location.getLongitude());
		geoLocationInfo.apply();

		locationManager.setGeoLocationEnabled(false);
		locationManager.setFixedHomeId(null);
		locationManager.selectLocation(null);
		locationManager.discardIpLocationInfo();
		locationManager.apply();
	}

	/**
	 * Reads the landscapes' stored state, then location infos, home and recent locations, unit system, widgets
	 * and weather from the options.
	 */
	@WorkerThread
	public void load() {
		// Runs on the worker thread before any options are read; readFromOptions uses the loaded
		// options instance throughout.
		YoRepository.geti().getLandscapeRepository().readFromDatabase();
		readFromOptions();
		host.initYoServer();
		// In debug-enabled builds, a server URL from the debug prefs replaces the one set by
		// initYoServer, so it must come after that call.
		if (AppLog.debugEnabled && DebugPrefs.getServerUrl() != null) {
			YoServer.geti().setServerUrl(DebugPrefs.getServerUrl());
		}
		// Provider ids are moved after the weather node has been read into WeatherManager.
		migrateProviders(host);
	}

	/**
	 * Subscribes to location manager, location and landscape collection changes and completes the landscape collection init.
	 */
	public void registerListeners() {
		// Must run after load, when the location manager and the collections are already filled.
		host.getLocationManager().onChange.add(managerListener);
		LocationInfoCollection.geti().onChange.add(locationsListener);
		LandscapeInfoCollection.geti().onChange.add(landscapesListener);
		YoRepository.geti().getLandscapeRepository().observeInfoCollection();
		// Signals init completion only after this loader's landscape listener and the repository's
		// observer are attached.
		LandscapeInfoCollection.geti().initComplete();
	}

	/**
	 * Writes unit system and widgets to the options.
	 */
	public void saveOptions() {
		// JSON errors are logged rather than thrown. If writeUnitSystem fails, widgets are not
		// written in that call.
		try {
			writeUnitSystem();
			writeWidgets();
		} catch (JSONException e) {
			AppLog.error(GeneralUtils.stackTraceToString(e));
		}
	}

	/**
	 * Moves any provider ids still stored on the geolocation info to WeatherManager and clears
	 * them there, so each id is transferred once. Current and forecast ids move independently; a
	 * null id leaves the manager's value as it is.
	 */
	private void transferProviderIds(AppConfig app) {
		WeatherManager wm = WeatherManager.geti();
		GeoLocationInfo gi = app.getLocationManager().getGeoLocationInfo();
		String providerId = gi.getCurrentProviderId();
		if (providerId != null) {
			wm.setCurrentProviderId(providerId);
			gi.setCurrentProviderId(null);
		}

		providerId = gi.getForecastProviderId();
		if (providerId != null) {
			wm.setForecastProviderId(providerId);
			gi.setForecastProviderId(null);
		}
	}

	/**
	 * Updates location references to the updated landscape ids.
	 * @param updatedLandscapeIdMap map from old landscape ids to new ones
	 */
	@UiThread
	public void updateLandscapeReferences(Map<String,String> updatedLandscapeIdMap) {
		// Rewrites landscape ids in each location info, in the geolocation info and in the
		// wallpaper settings. For example, with the map {a→b}, a location with landscape a is set
		// to b and applied, while one with landscape c is skipped. Calls outside the main thread
		// fail the assertion.
		AppLog.info("Options", "updateLandscapeReferences");
		GeneralUtils.assertMainThread();
		boolean invalidate = false;
		LocationInfoCollection collection = LocationInfoCollection.geti();
		// The loop runs over a snapshot of the ids, not over the live collection, while infos are
		// changed and applied.
		String[] ids = collection.cloneCollectedIds().toArray(new String[0]);
		for (String id: ids) {
			LocationInfo info = collection.get(id);
			String srcId = info.getLandscapeId();
			if (!updatedLandscapeIdMap.containsKey(srcId)) continue;
			info.setLandscapeId(updatedLandscapeIdMap.get(srcId));
			AppLog.infoFormat("Options", "updateLandscapeReferences: updating landscapeId=%s, locationId=%s", srcId, id);
			info.apply();
			invalidate = true;
		}

		// The location manager here comes from the app host model, not from host.
		LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
		GeoLocationInfo gi = locationManager.getGeoLocationInfo();
		if (gi != null) {
			String srcId = gi.getLandscape();
			if (updatedLandscapeIdMap.containsKey(srcId)) {
				gi.setLandscape(updatedLandscapeIdMap.get(srcId));
				AppLog.infoFormat("Options", "updateLandscapeReferences: updating landscapeId=%s in geolocation", srcId);
				gi.apply();
				invalidate = true;
			}
		}

		// The manager is invalidated and applied once, and only if at least one location or the
		// geolocation changed.
		if (invalidate) {
			locationManager.invalidate();
			locationManager.apply();
		}

		String wallpaperLandscapeId = yo.wallpaper.model.settings.WallpaperSettings.getLandscapeId();
		// The wallpaper setting is updated only when it holds a non-empty id present in the map,
		// and it does not trigger invalidation.
		if (!TextUtils.isEmpty(wallpaperLandscapeId) && updatedLandscapeIdMap.containsKey(wallpaperLandscapeId)) {
			String newId = updatedLandscapeIdMap.get(wallpaperLandscapeId);
			yo.wallpaper.model.settings.WallpaperSettings.setLandscapeId(newId);
		}
	}

	private void migrateProviders(AppConfig app) {
		transferProviderIds(app);
	}

	/**
	 * Rebuilds the landscapes node from scratch on the main-thread options. The old node is
	 * removed, and the fresh node gets a fixed default landscape id and an array that the
	 * collection fills.
	 */
	final void writeLandscapes() {
		Property options = Options.getMainThreadInstance();
		LandscapeInfoCollection collection = LandscapeInfoCollection.geti();
		JsonUtil.remove((JSONObject) options.getData(), "landscapes");
		JSONObject landscapesJson = JsonUtil.getOrCreateObject((JSONObject) options.getData(), "landscapes", true);
		JsonUtil.putString(landscapesJson, "default", "com.yowindow.village");
		JSONArray landscapeArray = JsonUtil.getOrCreateArray(landscapesJson, "landscape", true);
		collection.writeJson(landscapeArray);
	}

	/**
	 * Replaces favoriteLocations and recentLocations with new objects that the location manager
	 * then fills. Each object is attached to the tree before it is filled.
	 */
	final void writeLocationLists() {
		Property options = Options.getMainThreadInstance();
		// A null options tree is a hard error here, whereas writeWidgets only logs it and skips.
		if(options.getData() == null) throw new IllegalStateException("Options.getData() is null");
		LocationManager locationManager = host.getLocationManager();

		JsonUtil.remove((JSONObject) options.getData(), "favoriteLocations");
		JSONObject jsonFavoriteLocations = new JSONObject();
		JsonUtil.putObjectQuietly((JSONObject) options.getData(), "favoriteLocations", jsonFavoriteLocations);
		locationManager.writeFavoriteLocationsJson(jsonFavoriteLocations);

		JsonUtil.remove((JSONObject) options.getData(), "recentLocations");
		JSONObject jsonRecentLocations = new JSONObject();
		JsonUtil.putObjectQuietly((JSONObject) options.getData(), "recentLocations", jsonRecentLocations);
		locationManager.writeRecentLocationsJson(jsonRecentLocations);
	}

	/**
	 * Stores the current system id under selected, which readUnitSystem reads back. The custom
	 * values are written only for the custom system, matching the node readUnitSystem looks for.
	 */
	private void writeUnitSystem() throws JSONException {
		Property options = Options.getMainThreadInstance();
		JSONObject json = JsonUtil.recreateObject((JSONObject) options.getData(), "unitSystem");
		UnitSystem system =  UnitManager.getInstance().getCurrentSystem();
		String unitSystemId = system.getId();
		JsonUtil.putString(json, "selected", unitSystemId);
		if (GeneralUtils.equalsNullSafe(unitSystemId, "custom")) {
			system.toJson(JsonUtil.getOrCreateObject(json, "customUnitSystem", true));
		}
	}

	private void writeWidgets() throws JSONException {
		Property options = Options.getMainThreadInstance();
		// A null options tree is logged as a non-fatal exception and the widget write is skipped.
		if (options.getData() == null) {
			Crashlytics.logException(new IllegalStateException("options.getData() is null, skipped"));
			return;
		}
		WidgetSettings widgetSettings = host.getWidgetSettings();
		// The old widgets node is dropped and a new empty object is attached before WidgetSettings
		// fills it.
		JsonUtil.remove((JSONObject) options.getData(), "widgets");
		JSONObject json = new JSONObject();
		((JSONObject) options.getData()).put("widgets", json);
		widgetSettings.toJson(json);
	}
}
