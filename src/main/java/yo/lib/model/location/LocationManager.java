/*
 * Keeps the user's location state: the selected id, a fixed home id, geo- and IP-detected home
 * locations, and an ordered recents list with favorite flags. It also turns the special home id
 * into a concrete location id. Most mutators run under the instance lock and only mark what
 * changed in a pending LocationManagerDelta from requestDelta(); apply() later hands that delta to
 * the main thread and fires onChange, so callers batch changes and then call apply(). State is
 * loaded and saved as JSON by the read/write methods, and start() makes geo watching follow the
 * enabled flag. It also picks weather providers for a location and searches the weather cache
 * along the geo monitor's visited locations for the best transient entry.
 */
package yo.lib.model.location;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.runtime.App;
import app.runtime.AppLog;
import astro.GeoLocation;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.runtime.event.ValueEvent;
import app.json.JsonUtil;
import app.task.composite.TaskEvent;
import app.thread.ThreadController;
import com.crashlytics.android.Crashlytics;
import app.valdero.util.EraserLog;
import rs.lib.util.GeneralUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.location.geo.IGeoLocationMonitor;
import yo.lib.model.server.LandscapeServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.cache.WeatherCacheEntity;
import yo.lib.yogl.stage.landscape.LandscapeInfo;
import yo.lib.yogl.stage.landscape.LandscapeInfoCollection;

public class LocationManager {
	private static final String LOG_TAG = "LocationManager";
	private Context myContext;
	/**
	 * Ordered recent ids. Insertion code places non-favorites right after the leading run of
	 * favorites, so favorites stay at the front.
	 */
	private List<String> myRecentLocations;
	/**
	 * Per-id favorite flags for the listed ids; the list-walking code expects every id in the list
	 * to have an entry here.
	 */
	private Map<String, RecentLocation> myRecentLocationMap;
	/**
	 * May hold Location.ID_HOME rather than a concrete id; resolveId turns it into a real location
	 * id.
	 */
	private String mySelectedId;
	/**
	 * Home chosen explicitly or by auto-detection; it is the second fallback in resolveId, after
	 * an enabled geo location.
	 */
	private String myFixedHomeId;
	/**
	 * The read and purge code cap the recents list at this same value, 30.
	 */
	public static final int MAX_RECENTS_SIZE = 30;
	/**
	 * Pending change set; null means nothing is waiting. requestDelta creates it lazily and apply
	 * takes it.
	 */
	private LocationManagerDelta myDelta;
	private IGeoLocationMonitor myGeoLocationMonitor;
	private GeoLocationInfo myGeoLocationInfo;
	private IpLocationInfo myIpLocationInfo;
	/**
	 * Whether the listener is currently registered with the monitor, so updateGeoLocationWatching
	 * adds or removes it only once per transition.
	 */
	private boolean myIsMonitoringGeoLocation;
	/**
	 * Task from startIpLocationDetectTask; it is cleared by a successful finish or by dispose.
	 */
	private LocationInfoDownloadTask myIpLocationDetectTask;
	/**
	 * 15000 meters, i.e. 15 km. The transient weather search stops at a visited location farther
	 * than this from the current geo location.
	 */
	private long myTransientWeatherRadiusMeters = 15000L;
	/**
	 * When true and the geo info has a location id, the home id resolves to that id.
	 */
	private boolean myIsGeoLocationEnabled = false;

	/**
	 * Event sent through onRecentMoved when setFavoriteLocation moves an id; from and to are list
	 * indexes before and after the move.
	 */
	public static class RecentMoved extends Event {
		public int from;
		public int to;

		public RecentMoved(int f, int t) {
			super("change");
			this.from = f;
			this.to = t;
		}
	}

	/**
	 * Fired on the main thread with a ValueEvent carrying the applied delta.
	 */
	public Signal onChange;
	public Signal onRecentMoved;

	/**
	 * Needs the App instance to exist already. No geo monitor is created here, so
	 * setGeoLocationMonitor must run before start() or any geo method.
	 */
	public LocationManager() {
		this.onChange = new Signal();
		this.onRecentMoved = new Signal();
		this.myIsMonitoringGeoLocation = false;
		this.myRecentLocations = new ArrayList<String>();
		this.myRecentLocationMap = new HashMap<String, RecentLocation>();
		this.myContext = App.getInstance().getContext();
		this.myGeoLocationInfo = new GeoLocationInfo();
	}

	/**
	 * The no-argument constructor leaves isFavorite false, which marks a plain recent.
	 */
	private static class RecentLocation {
		boolean isFavorite;

		public RecentLocation(boolean f) {
			this.isFavorite = f;
		}

		public RecentLocation() {
		}
	}

	/**
	 * Marks the location auto-detected and gives it, or its city when it is a district, the fixed
	 * village landscape. It then selects home and fixes the home id; with a null location, home is
	 * still selected and the fixed id is set to null.
	 */
	public void addFirstAutoDetectedLocation(LocationInfo location) {
		String homeId = null;
		if (location != null) {
			location.setIsAutoDetected(true);
			homeId = location.getId();
			ServerLocationInfo serverInfo = location.getServerInfo();
			// For a district, the landscape goes on the city's info, not on the district itself.
			LocationInfo info = serverInfo.isDistrict() ? LocationInfoCollection.geti().get(serverInfo.getCityId()) : location;
			info.setLandscapeId("com.yowindow.village");
		}
		// skipRecents is true because the home id must never enter the recents list.
		selectLocation(Location.ID_HOME, true);
		setFixedHomeId(homeId);
	}

	/**
	 * Takes the delta under the lock, so changes made afterwards start a new delta. Dispatch is
	 * posted to the main thread, and the method returns false when nothing was pending.
	 */
	public boolean apply() {
		final LocationManagerDelta d;
		ThreadController tc = App.getInstance().mainThreadController;
		synchronized (this) {
			if (this.myDelta == null) return false;
			d = this.myDelta;
			this.myDelta = null;
		}
		tc.execute(new Runnable() {
			public void run() {
				dispatchOnChange(d);
			}
		});
		return true;
	}

	/**
	 * Clearing recents flags the whole state as changed rather than only the recents.
	 */
	public synchronized void clearRecents() {
		this.myRecentLocations.clear();
		this.myRecentLocationMap.clear();
		invalidate();
	}

	public WeatherRequest createWeatherRequest(String id, String type) {
		if (id == null) throw new IllegalArgumentException("locationId is null");
		if (type == null) throw new IllegalArgumentException("requestId is null");
		// The provider comes from findProviderId.
		return createWeatherRequest(id, type, null);
	}

	/**
	 * Accepts only "current" or "forecast". The request targets the resolved id, but the provider
	 * lookup receives the original id. For "current", the station id and ICAO code of the resolved
	 * location are added when known.
	 */
	public WeatherRequest createWeatherRequest(String id, String type, String providerId) {
		if (id == null) throw new IllegalArgumentException("locationId is null");
		if (type == null) throw new IllegalArgumentException("requestId is null");
		if (!"current".equals(type) && !"forecast".equals(type)) throw new IllegalArgumentException("Unexpected requestId=" + type);
		String resolvedId = resolveId(id);
		WeatherRequest r = new WeatherRequest(resolvedId, type);
		// The unresolved id lets findProviderId recognize the home id and use its current-weather
		// provider.
		r.setProviderId((providerId != null) ? providerId : findProviderId(id, type));
		if ("current".equals(type)) {
			r.params = new HashMap<String, String>();
			LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
			if (info != null) {
				StationInfo station = info.getStationInfo();
				r.setStationId((station != null) ? station.getId() : null);
				String icao = info.getIcao();
				if (icao != null) {
					r.params.put("icao", icao);
				}
			}
		}
		return r;
	}

	private void dispatchOnChange(LocationManagerDelta d) {
		ValueEvent e = new ValueEvent("change", d);
		this.onChange.dispatch(e);
	}

	/**
	 * Must run on the main thread. It unregisters the geo listener, disposes the monitor and drops
	 * the geo info with it, then cancels any running IP detection.
	 */
	public void dispose() {
		if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) throw new RuntimeException("Not main thread");
		if (this.myIsMonitoringGeoLocation) {
			this.myGeoLocationMonitor.getLastGeoLocationChangeSignal().removeListener(this.onLastGeoLocationChange);
			this.myIsMonitoringGeoLocation = false;
		}
		if (this.myGeoLocationMonitor != null) {
			this.myGeoLocationMonitor.dispose();
			this.myGeoLocationMonitor = null;
			this.myGeoLocationInfo = null;
		}
		if (this.myIpLocationDetectTask != null) {
			this.myIpLocationDetectTask.cancel();
			this.myIpLocationDetectTask = null;
		}
	}

	/**
	 * Returns null for an unknown location. Lookup order: for home "current" weather with a
	 * station, the location's current provider; otherwise the location's own provider for the
	 * type, then the global WeatherManager one. A "nws" forecast outside the USA is replaced by
	 * "yrno".
	 */
	public String findProviderId(String locationId, String requestId) {
		String id = resolveId(locationId);
		LocationInfo info = LocationInfoCollection.geti().get(id);
		if (info == null) return null;
		if (GeneralUtils.equalsNullSafe(locationId, Location.ID_HOME) && "current".equals(requestId) && info.getStationInfo() != null) {
			return info.getCurrentProviderId();
		}
		String providerId = info.getProviderId(requestId);
		if (providerId == null) {
			providerId = WeatherManager.geti().getProviderId(requestId);
		}
		if ("forecast".equals(requestId) && "nws".equals(providerId) && !info.isUsa()) {
			providerId = "yrno";
		}
		return providerId;
	}

	/**
	 * Acts only when the enabled flag differs from the watching state; both branches need a
	 * monitor to be set. The flag is read without the lock.
	 */
	private void updateGeoLocationWatching() {
		boolean enabled = this.myIsGeoLocationEnabled;
		if (this.myIsMonitoringGeoLocation == enabled) return;
		this.myIsMonitoringGeoLocation = enabled;
		if (!enabled) {
			this.myGeoLocationMonitor.getLastGeoLocationChangeSignal().removeListener(this.onLastGeoLocationChange);
			this.myGeoLocationMonitor.releaseWatching();
		} else {
			this.myGeoLocationMonitor.getLastGeoLocationChangeSignal().add(this.onLastGeoLocationChange);
			this.myGeoLocationMonitor.requestWatching();
		}
	}

	/**
	 * Locale.US keeps a dot as the decimal separator on any device; for example, 12.3456789
	 * becomes "12.34568".
	 */
	public static String formatEarthCoordinate(double c) {
		return String.format(Locale.US, "%.5f", c);
	}

	public synchronized String getFixedHomeId() {
		return this.myFixedHomeId;
	}

	public synchronized GeoLocationInfo getGeoLocationInfo() {
		return this.myGeoLocationInfo;
	}

	public IGeoLocationMonitor getGeoLocationMonitor() {
		return this.myGeoLocationMonitor;
	}

	public LocationInfoDownloadTask getIpLocationDetectTask() {
		return this.myIpLocationDetectTask;
	}

	public synchronized IpLocationInfo getIpLocationInfo() {
		return this.myIpLocationInfo;
	}

	public synchronized String getLastGeoLocationId() {
		return this.myGeoLocationInfo.getLocationId();
	}

	/**
	 * Returns the front id, which is a favorite whenever the list starts with one; null when the
	 * list is empty.
	 */
	@Nullable
	public synchronized String getRecentLocation() {
		if (this.myRecentLocations.isEmpty()) {
			return null;
		}
		return myRecentLocations.get(0);
	}

	/**
	 * Returns the internal list itself, so later changes show through it.
	 */
	public synchronized List<String> getRecentLocations() {
		return this.myRecentLocations;
	}

	public synchronized String getSelectedId() {
		return this.mySelectedId;
	}

	/**
	 * Flags every part of the state, so listeners reload everything on the next apply().
	 */
	public synchronized void invalidate() {
		LocationManagerDelta d = requestDelta();
		d.all = true;
	}

	/**
	 * From KitKat on, reads LOCATION_MODE. A missing setting leaves the mode at 0, which is
	 * LOCATION_MODE_OFF, so it reports disabled. Older versions count location as on when any
	 * provider is allowed, meaning a non-empty providers string.
	 */
	public boolean isAndroidGeoLocationEnabled() {
		ContentResolver resolver = this.myContext.getContentResolver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = 0;
			try {
				locationMode = Settings.Secure.getInt(resolver, Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return locationMode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

	/**
	 * The id must already be in the recents map.
	 */
	public boolean isFavorite(String id) {
		RecentLocation rl = this.myRecentLocationMap.get(id);
		return rl.isFavorite;
	}

	public synchronized boolean isGeoLocationEnabled() {
		return this.myIsGeoLocationEnabled;
	}

	/**
	 * True only while a task exists and is still running.
	 */
	public boolean isIpLocationDetectTaskPending() {
		return (this.myIpLocationDetectTask != null) && (this.myIpLocationDetectTask.isRunning());
	}

	/**
	 * Returns the short ids of the location's server landscape items whose LandscapeInfo is known
	 * and not yet notified; items without a LandscapeInfo are skipped. A null id gives an empty
	 * array, and any other call off the main thread throws.
	 */
	@MainThread
	public String[] findLandscapesToNotifyAbout(String locationId) {
		if (locationId == null) return new String[0];
		if (App.getInstance().mainThreadController.getThread() != Thread.currentThread()) throw new RuntimeException("Main thread required");
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		ServerLocationInfo.LandscapeItem[] items = info.getServerInfo().getLandscapeItems();
		if (items == null || items.length == 0) return new String[0];
		List<String> result = new ArrayList<String>();
		for (ServerLocationInfo.LandscapeItem item : items) {
			String landscapeUrl = LandscapeServer.resolvePhotoLandscapeUrl(item.shortId);
			LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeUrl);
			if ((landscapeInfo == null) || (landscapeInfo.isNotified())) continue;
			result.add(item.shortId);
		}
		return result.toArray(new String[result.size()]);
	}

	@MainThread
	public void markAllLandscapesNotified(String locationId) {
		if (locationId == null) return;
		if (App.getInstance().mainThreadController.getThread() != Thread.currentThread()) throw new RuntimeException("Main thread required");
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		ServerLocationInfo.LandscapeItem[] items = info.getServerInfo().getLandscapeItems();
		if (items == null || items.length == 0) return;
		for (ServerLocationInfo.LandscapeItem item : items) {
			String landscapeUrl = LandscapeServer.resolvePhotoLandscapeUrl(item.shortId);
			LandscapeInfo landscapeInfo = LandscapeInfoCollection.geti().get(landscapeUrl);
			if ((landscapeInfo == null) || (landscapeInfo.isNotified())) continue;
			landscapeInfo.setNotified(true);
			landscapeInfo.apply();
		}
		LandscapeInfoCollection.geti().apply();
	}

	public synchronized boolean hasRecent(String id) {
		return this.myRecentLocations.indexOf(id) != -1;
	}

	/**
	 * Inserts the ids as one block at the front, all marked favorite; for example, [a,b] plus
	 * [c,d] gives [c,d,a,b]. Existing copies are not removed, the list is not trimmed and no delta
	 * is flagged.
	 */
	public void putToRecents(List<String> ids) {
		synchronized (this) {
			AppLog.infoFormat("LocationManager", "putToRecents: %d", ids.size());
			this.myRecentLocations.addAll(0, ids);
			for (String id : ids) {
				RecentLocation rl = new RecentLocation(true);
				this.myRecentLocationMap.put(id, rl);
			}
		}
	}

	/**
	 * The home id is reported as an error and thrown in debug builds. In other builds it goes on
	 * to putToRecents, which resolves it, and the list is then trimmed to 30.
	 */
	public synchronized void putToRecentsAndPurgeOld(String id) {
		if (Location.ID_HOME.equals(id)) {
			RuntimeException e = new IllegalStateException("Home location not allowed in recents");
			if (AppLog.debugEnabled) throw e;
			Crashlytics.logException(e);
		}
		putToRecents(id);
		purgeOldRecents();
	}

	/**
	 * Resets home and selection, then reads the geo flag, geo info, IP info, home and selection in
	 * that order. resolveId on the selected id must see the freshly loaded flag, geo, home and IP
	 * state. Ends by flagging all state as changed without dispatching.
	 */
	public synchronized void readFavoriteLocationsJson(JSONObject o) throws JSONException {
		if (o == null) return;
		// With both cleared, a missing key leaves the value null.
		this.myFixedHomeId = null;
		this.mySelectedId = null;
		this.myIsGeoLocationEnabled = JsonUtil.getBoolean(o, "geoLocationEnabled", false);
		JSONObject geoLocation = o.has("geoLocation") ? o.getJSONObject("geoLocation") : null;
		JSONObject lastGeoLocation = o.has("lastGeoLocation") ? o.getJSONObject("lastGeoLocation") : null;
		// Geo info is read when either the current or the last geo object is present.
		if ((geoLocation != null) || (lastGeoLocation != null)) {
			this.myGeoLocationInfo.readJson(geoLocation, lastGeoLocation);
			this.myGeoLocationInfo.apply();
		}

		if (o.has("ipLocation")) {
			JSONObject ipLocationJson = o.getJSONObject("ipLocation");
			if (this.myIpLocationInfo == null) {
				this.myIpLocationInfo = new IpLocationInfo();
			}
			this.myIpLocationInfo.readJson(ipLocationJson);
		}
		// The fixed home was just nulled, so setFixedHomeId puts no old home into recents; it only
		// removes the new home from recents.
		String homeId = JsonUtil.getString(o, "homeLocationId");
		if (homeId != null) {
			LocationInfo homeLocInfo = LocationInfoCollection.geti().get(homeId);
			if (homeLocInfo != null)
				setFixedHomeId(homeId);
			else {
				AppLog.error("home not found in LocationInfoCollection, homeId=" + homeId);
			}
		}
		String selectedId = JsonUtil.getString(o, "selectedId");
		// A selection is kept only if it resolves to a known location; otherwise it falls back to
		// the fixed home, which may be null.
		if (selectedId != null) {
			String resolvedSelectedId = resolveId(selectedId);
			LocationInfo info = LocationInfoCollection.geti().get(resolvedSelectedId);
			if (info != null) {
				this.mySelectedId = selectedId;
			} else {
				AppLog.error("selectedId not found in LocationInfoCollection, resolvedSelectedId=" + resolvedSelectedId);
				this.mySelectedId = this.myFixedHomeId;
			}
		}
		this.myDelta = requestDelta();
		this.myDelta.all = true;
	}

	public synchronized void readRecentLocationsJson(JSONObject json) throws JSONException {
		readRecentLocationsJson(json, false);
	}

	/**
	 * Removing an absent id changes nothing but still flags recents as changed.
	 */
	public synchronized void removeRecent(String id) {
		EraserLog.logInfo("LocationManager", "removeRecent: %s", id);
		this.myRecentLocations.remove(id);
		this.myRecentLocationMap.remove(id);
		LocationManagerDelta d = requestDelta();
		d.recents = true;
	}

	/**
	 * In async mode the cache calls the callback later; otherwise the entity is looked up at once
	 * and the callback runs on the caller's thread.
	 */
	public void requestCacheWeatherEntity(boolean async, WeatherRequest request, WeatherCacheEntity.Callback callback) {
		WeatherCache cache = WeatherManager.geti().getCache();
		if (async) {
			cache.asyncRequestEntity(request, callback);
		} else {
			WeatherCacheEntity entity = cache.getEntity(request, false);
			callback.run(entity);
		}
	}

	public synchronized LocationManagerDelta requestDelta() {
		if (this.myDelta == null) {
			this.myDelta = new LocationManagerDelta();
		}

		return this.myDelta;
	}

	/**
	 * Resolves home first, so the home id also maps to a city id.
	 */
	public synchronized String resolveCityId(String id) {
		id = resolveId(id);
		return Location.resolveCityId(id);
	}

	/**
	 * Ignores per-location overrides. Order: the global WeatherManager provider, then the city's
	 * server provider, then the USA forecast provider for US forecasts, then
	 * WeatherManager.resolveProviderId as the last fallback.
	 */
	public String resolveDefaultProviderId(String locationId, String type) {
		String cityId = resolveCityId(locationId);
		LocationInfo info = LocationInfoCollection.geti().get(cityId);
		String providerId = WeatherManager.geti().getProviderId(type);
		if (providerId == null) providerId = info.getServerInfo().getProviderId(type);
		if ((providerId == null) && ("forecast".equals(type)) && (info.isUsa())) providerId = WeatherManager.geti().getUsaForecastProviderId();
		if (providerId == null) providerId = WeatherManager.geti().resolveProviderId(type);
		return providerId;
	}

	public synchronized String resolveHomeId() {
		return resolveId(Location.ID_HOME);
	}

	/**
	 * Home resolves through an enabled, known geo location, then the fixed home, then the
	 * IP-detected location, then the default id; for example, with geo off and fixed home "x", the
	 * result is "x". Other ids are normalized, and null stays null.
	 */
	public synchronized String resolveId(String id) {
		if (id == null) return null;
		if (Location.ID_HOME.equals(id)) {
			if ((this.myIsGeoLocationEnabled) && (this.myGeoLocationInfo.getLocationId() != null)) {
				return this.myGeoLocationInfo.getLocationId();
			}
			if (this.myFixedHomeId != null) {
				return this.myFixedHomeId;
			}
			if (this.myIpLocationInfo != null) {
				return this.myIpLocationInfo.getLocationId();
			}
			// fallback home location when nothing else is known
			return LocationConstants.ID_DEFAULT;
		}
		return LocationUtil.normalizeId(id);
	}

	/**
	 * Like resolveDefaultProviderId, but it tries findProviderId first. It also applies the
	 * "nws"-to-"yrno" swap for forecasts outside the USA to whatever the chain produced.
	 */
	public String resolveProviderId(String locationId, String type) {
		String cityId = resolveCityId(locationId);
		LocationInfo info = LocationInfoCollection.geti().get(cityId);
		String providerId = findProviderId(locationId, type);
		if (providerId == null) providerId = WeatherManager.geti().getProviderId(type);
		if (providerId == null) providerId = info.getServerInfo().getProviderId(type);
		if ((providerId == null) && ("forecast".equals(type)) && (info.isUsa())) providerId = WeatherManager.geti().getUsaForecastProviderId();
		if (providerId == null) providerId = WeatherManager.geti().resolveProviderId(type);
		if (("forecast".equals(type)) && ("nws".equals(providerId)) && (!info.isUsa())) providerId = "yrno";
		return providerId;
	}

	/**
	 * Selects home without touching recents, then fixes the given location as home.
	 */
	public void selectHomeLocation(LocationInfo location) {
		String homeId = location.getId();
		selectLocation(Location.ID_HOME, true);
		setFixedHomeId(homeId);
	}

	public synchronized void selectLocation(String id) {
		selectLocation(id, false);
	}

	/**
	 * Home is rejected, and the resolved id must already be a recent. The id is removed and
	 * reinserted right after the leading favorites, so a new favorite becomes the last favorite
	 * and an unfavorited id becomes the first non-favorite. Example: favoriting y in [F1,F2,x,y]
	 * gives [F1,F2,y,x] and RecentMoved(3,2).
	 */
	public synchronized void setFavoriteLocation(String id, boolean isFavorite) {
		EraserLog.logInfo("LocationManager", "setFavoriteLocation: %s, %b", id, isFavorite);
		if (Location.ID_HOME.equals(id)) {
			throw new RuntimeException("Home location not allowed in favorites");
		}
		id = resolveId(id);
		// An empty id is only reported; the containsKey check below then decides.
		if (TextUtils.isEmpty(id)) Crashlytics.logException(new IllegalStateException("locationId can't be null or empty"));
		if (!this.myRecentLocationMap.containsKey(id)) {
			throw new RuntimeException("unknown location id" + id);
		}
		RecentLocation rl = this.myRecentLocationMap.get(id);
		if (rl.isFavorite == isFavorite) return;
		rl.isFavorite = isFavorite;
		int fromIndex = this.myRecentLocations.indexOf(id);
		this.myRecentLocations.remove(id);
		int lastFavoriteIndex = findLastFavoriteLocationIndex();
		// An index of -1 means there are no leading favorites, so insertion goes at position 0.
		if (lastFavoriteIndex >= 0) lastFavoriteIndex++;
		else lastFavoriteIndex = 0;
		this.myRecentLocations.add(lastFavoriteIndex, id);
		this.onRecentMoved.dispatch(new RecentMoved(fromIndex, lastFavoriteIndex));
		LocationManagerDelta d = requestDelta();
		d.selection = true;
	}

	/**
	 * Scans from the front and stops at the first non-favorite; for example, [F,F,x,F] gives 1. An
	 * empty list, or one starting with a non-favorite, gives -1.
	 */
	private int findLastFavoriteLocationIndex() {
		int n = this.myRecentLocations.size();
		int result = -1;
		for (int i = 0; i < n; i++) {
			String id = this.myRecentLocations.get(i);
			RecentLocation rl = this.myRecentLocationMap.get(id);
			if (!rl.isFavorite) {
				break;
			}
			result = i;
		}
		return result;
	}

	/**
	 * Does nothing when the id is unchanged. For a new non-null id, the previous fixed home moves
	 * into recents and the new one leaves them, so home never also appears as a recent. A null id
	 * clears the home and logs an error.
	 */
	public synchronized void setFixedHomeId(String id) {
		if (GeneralUtils.equalsNullSafe(this.myFixedHomeId, id)) return;
		if (id == null) {
			AppLog.error("setFixedHomeId(), myFixedHomeId is null");
		}
		String oldId = this.myFixedHomeId;
		this.myFixedHomeId = id;
		if (id != null) {
			if (oldId != null) {
				putToRecents(oldId);
			}
			removeRecent(id);
		}
		LocationManagerDelta d = requestDelta();
		d.home = true;
	}

	/**
	 * The flag changes under the lock, but watching is updated outside it.
	 */
	public void setGeoLocationEnabled(boolean enabled) {
		synchronized (this) {
			if (this.myIsGeoLocationEnabled == enabled) return;
			this.myIsGeoLocationEnabled = enabled;
			LocationManagerDelta d = requestDelta();
			d.home = true;
		}
		updateGeoLocationWatching();
	}

	public void setGeoLocationMonitor(IGeoLocationMonitor value) {
		this.myGeoLocationMonitor = value;
	}

	public void setTransientWeatherRadiusMeters(long value) {
		if (this.myTransientWeatherRadiusMeters == value) return;
		this.myTransientWeatherRadiusMeters = value;
	}

	/**
	 * Starts watching if the enabled flag, for example one loaded from JSON, is set; the monitor
	 * must already be attached.
	 */
	public void start() {
		updateGeoLocationWatching();
	}

	/**
	 * Flags home only when geo is enabled, but always calls apply(), so any pending delta is
	 * dispatched.
	 */
	private EventListener onLastGeoLocationChange = new EventListener() {
		public void onEvent(Event event) {
			if (LocationManager.this.myIsGeoLocationEnabled) {
				LocationManagerDelta d = requestDelta();
				d.home = true;
			}
			apply();
		}
	};

	/**
	 * Throws if an IP location is already known. The finish listener is added before start() so a
	 * fast finish is not missed.
	 */
	public LocationInfoDownloadTask startIpLocationDetectTask() {
		if (this.myIpLocationInfo != null)
			throw new IllegalStateException("myIpLocactionInfo is already known");
		ServerLocationInfoRequest request = new ServerLocationInfoRequest("auto");
		LocationInfoDownloadTask task = new LocationInfoDownloadTask(request, this);
		task.setName("IpLocationDetectTask");
		this.myIpLocationDetectTask = task;
		task.onFinishSignal.add(this.onIpLocationDetectFinish);
		task.start();

		return task;
	}

	/**
	 * Cancelled or failed tasks return early and keep the task reference. On success it detaches
	 * itself, clears the task, and stores the server id as the IP location. It then marks the info
	 * auto-detected with the fixed landscape, invalidates and dispatches.
	 */
	private EventListener onIpLocationDetectFinish = new EventListener() {
		public void onEvent(Event e) {
			TaskEvent event = (TaskEvent) e;
			LocationInfoDownloadTask task = (LocationInfoDownloadTask) event.getTask();
			if (task.isCancelled()) return;
			if (task.getError() != null) {
				AppLog.error("ipLocationDetect task error...\n" + task.getError());
				return;
			}
			task.onFinishSignal.removeListener(LocationManager.this.onIpLocationDetectFinish);
			LocationManager.this.myIpLocationDetectTask = null;
			LocationInfo info = task.getInfo();

			// Throws when an IP location appeared while the task ran, for example one read from
			// JSON.
			if (LocationManager.this.myIpLocationInfo != null) throw new IllegalStateException("IpLocation is not null, log...\n" + AppLog.getTrace());

			LocationManager.this.myIpLocationInfo = new IpLocationInfo();
			LocationManager.this.myIpLocationInfo.setLocationId(info.getServerInfo().getId());
			AppLog.debug("ip location detected...\n" + info);
			info.setLandscapeId("com.yowindow.village");
			info.setIsAutoDetected(true);
			info.apply();
			invalidate();
			apply();
		}
	};

	/**
	 * Forgets the IP-detected location, so "#home" no longer falls back to it.
	 */
	public synchronized void discardIpLocationInfo() {
		// No delta is flagged when nothing was known.
		if (this.myIpLocationInfo == null) return;
		this.myIpLocationInfo = null;
		requestDelta().home = true;
	}

	/**
	 * Asks the cache asynchronously with no callback, so no entity is returned to the caller.
	 */
	public void updateWeatherFromCache(String locationId, String requestId) {
		WeatherRequest request = createWeatherRequest(locationId, requestId);
		requestCacheWeatherEntity(true, request, null);
	}

	/**
	 * Counterpart of readFavoriteLocationsJson with the same keys. "geoLocation" is always
	 * written, while "ipLocation" is written only when an IP location is known.
	 */
	public synchronized void writeFavoriteLocationsJson(JSONObject o) {
		JsonUtil.putBoolean(o, "geoLocationEnabled", this.myIsGeoLocationEnabled);
		JsonUtil.putString(o, "homeLocationId", this.myFixedHomeId);
		JsonUtil.putString(o, "selectedId", this.mySelectedId);

		JSONObject geoLocationObject = new JSONObject();
		this.myGeoLocationInfo.writeJson(geoLocationObject);
		JsonUtil.putObjectQuietly(o, "geoLocation", geoLocationObject);

		if (this.myIpLocationInfo != null) {
			JSONObject ipLocationObject = new JSONObject();
			this.myIpLocationInfo.writeJson(ipLocationObject);
			JsonUtil.putObjectQuietly(o, "ipLocation", ipLocationObject);
		}
	}

	/**
	 * Writes the recents in list order as objects with "id", adding "isFavorite" only when true.
	 * Ids without a LocationInfo are reported and left out.
	 */
	public void writeRecentLocationsJson(JSONObject o) {
		synchronized (this) {
			AppLog.infoFormat("LocationManager", "writeRecentLocationsJson: %d", this.myRecentLocations.size());
			JSONArray a = new JSONArray();
			JsonUtil.putArray(o, "location", a);
			for (int i = 0; i < this.myRecentLocations.size(); i++) {
				String id = this.myRecentLocations.get(i);
				RecentLocation rl = this.myRecentLocationMap.get(id);
				if (LocationInfoCollection.geti().get(id) == null) {
					Crashlytics.setString("id", id);
					Throwable t = new IllegalStateException("location info is null, save skipped");
					Crashlytics.logException(t);
				} else {
					JSONObject ob = new JSONObject();
					JsonUtil.putString(ob, "id", id);
					if (rl.isFavorite) JsonUtil.putBoolean(ob, "isFavorite", true);
					try {
						a.put(a.length(), ob);
					} catch (JSONException localJSONException) {
					}
				}
			}
		}
	}

	/**
	 * Walks the visited ids from the given index down to 0, fetching each cached entity. It stops
	 * with null at a location outside the radius from the current geo location, and stops with an
	 * updated entity. Otherwise it recurses one step down and combines results.
	 */
	private void deepFindBestTransientWeatherEntity(final boolean async, final String requestId, final int visitedGeoLocationIndex, final WeatherCacheEntity.Callback callback) {
		ArrayList<String> visitedLocationIds = this.myGeoLocationMonitor.getVisitedLocationIds();
		// -1 means the walk ran past the first visited location.
		if (visitedGeoLocationIndex == -1) {
			callback.run(null);
			return;
		}
		String locationId = visitedLocationIds.get(visitedGeoLocationIndex);
		final LocationInfo oldLocationInfo = LocationInfoCollection.geti().get(locationId);
		WeatherRequest locationWeatherRequest = createWeatherRequest(locationId, requestId);
		requestCacheWeatherEntity(async, locationWeatherRequest, new WeatherCacheEntity.Callback() {
			public void run(final WeatherCacheEntity oldEntity) {
				GeoLocation oldGl = oldLocationInfo.getEarthPosition();

				String newLocationId = myGeoLocationInfo.getLocationId();
				LocationInfo newLocationInfo = LocationInfoCollection.geti().get(newLocationId);
				GeoLocation newGl = newLocationInfo.getEarthPosition();

				double distance = GeneralUtils.haversineDistance(oldGl.getLatitude(), oldGl.getLongitude(), newGl.getLatitude(), newGl.getLongitude());

				// Example: with a 15000 radius, a location 9000 away counts as inside and one
				// 20000 away ends the walk with null.
				boolean insideRadius = distance < myTransientWeatherRadiusMeters;
				boolean upd = (oldEntity != null) && (oldEntity.isUpdated());
				AppLog.debug("old geo-location, name=" + oldLocationInfo.getName() + ", id=" + oldLocationInfo.getId() + ", distance=" + distance / 1000.0D + ", insideRadius=" + insideRadius + ", expired=" + (oldEntity != null ? Boolean.valueOf(oldEntity.isExpired()) : "null") + ", updated=" + (oldEntity != null ? Boolean.valueOf(upd) : "null") + ", home name=" + newLocationInfo.getName());
				if (!insideRadius) {
					callback.run(null);
					return;
				}
				if (upd) {
					callback.run(oldEntity);
					return;
				}
				// Preference order: the deeper entity if updated, then this location's entity if
				// not expired, then the deeper one if not expired, else this one. A null deeper
				// result yields this location's entity, which may itself be null.
				deepFindBestTransientWeatherEntity(async, requestId, visitedGeoLocationIndex - 1, new WeatherCacheEntity.Callback() {
					public void run(WeatherCacheEntity entity) {
						if (entity == null) {
							if (oldEntity != null) {
								callback.run(oldEntity);
								return;
							}
							callback.run(oldEntity);
							return;
						}

						if (entity.isUpdated()) {
							callback.run(entity);
							return;
						}

						if ((oldEntity != null) && (!oldEntity.isExpired())) {
							callback.run(oldEntity);
							return;
						}

						if (!entity.isExpired()) {
							callback.run(entity);
							return;
						}

						callback.run(oldEntity);
					}
				});
			}
		});
	}

	/**
	 * With no visited geo locations, it looks up the resolved home's cached entity instead.
	 * Otherwise the search starts at the last visited index.
	 */
	public void findBestTransientWeatherEntity(boolean async, String requestId, final WeatherCacheEntity.Callback callback) {
		ArrayList<String> visitedLocationIds = this.myGeoLocationMonitor.getVisitedLocationIds();
		if (visitedLocationIds.size() == 0) {
			WeatherRequest homeWeatherRequest = createWeatherRequest(resolveHomeId(), requestId);
			AppLog.debug("No geo-locations found, looking for resolved home weather, request...\n" + homeWeatherRequest);
			requestCacheWeatherEntity(async, homeWeatherRequest, new WeatherCacheEntity.Callback() {
				public void run(WeatherCacheEntity entity) {
					AppLog.debug("resolved home, entity...\n" + entity);
					callback.run(entity);
				}
			});
			return;
		}

		AppLog.debug("Start searching for best weather in visited geo-locations, requestId=" + requestId + "...");
		deepFindBestTransientWeatherEntity(async, requestId, visitedLocationIds.size() - 1, new WeatherCacheEntity.Callback() {
			public void run(WeatherCacheEntity entity) {
				callback.run(entity);
			}
		});
	}

	public void readRecentLocationsJson(JSONObject json, boolean readAsFavorites) throws JSONException {
		synchronized (this) {
			if (json == null) {
				return;
			}
			Object recentLocation = json.get("location");
			JSONArray array = JsonUtil.toArray(recentLocation);

			int n = Math.min(array.length(), 30);
			this.myRecentLocations = new ArrayList<String>();
			AppLog.infoFormat("LocationManager", "readRecentLocationsJson: %d", n);
			for (int i = 0; i < n; i++) {
				Object ob = array.get(i);
				if (!(ob instanceof JSONObject)) {
					AppLog.logAnalyticsAssert("LocationManager.readRecentLocationsJson()", "ob=" + ob);
				} else {
					JSONObject o = array.getJSONObject(i);
					String id = JsonUtil.getString(o, "id");
					boolean isFavorite = JsonUtil.getBoolean(o, "isFavorite", false);
					if (readAsFavorites) {
						isFavorite = true;
					}
					id = LocationUtil.normalizeId(id);
					LocationInfo info = LocationInfoCollection.geti().get(id);
					if (info == null) {
						Throwable t = new IllegalStateException("info missing, location restore skipped");
						Crashlytics.setString("id", id);
						Crashlytics.logException(t);
					} else {
						this.myRecentLocations.add(id);
						RecentLocation rl = new RecentLocation(isFavorite);
						this.myRecentLocationMap.put(id, rl);
					}
				}
			}
			this.myDelta = requestDelta();
			this.myDelta.all = true;
		}
	}

	public synchronized void selectLocation(String id, boolean skipRecents) {
		AppLog.infoFormat("LocationManager", "selectLocation: id=%s, sr=%b", id, skipRecents);
		if (GeneralUtils.equalsNullSafe(this.mySelectedId, id)) {
			return;
		}
		this.mySelectedId = id;
		String resolvedId = resolveId(this.mySelectedId);
		if ((resolvedId != null) && (!skipRecents)) {
			if (Location.ID_HOME.equals(id)) {
				RuntimeException e = new IllegalStateException("Home location not allowed in recents");
				if (AppLog.debugEnabled) throw e;
				Crashlytics.logException(e);
			}
			LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
			if (info == null) {
				Throwable t = new IllegalStateException("info missing, id=" + id);
				Crashlytics.logException(t);
				return;
			}
			putToRecentsAndPurgeOld(id);
		}

		LocationManagerDelta d = requestDelta();
		d.selection = true;
	}

	private synchronized void putToRecents(String id) {
		AppLog.infoFormat("LocationManager", "putToRecents: %s", id);
		if (TextUtils.isEmpty(id)) {
			if (AppLog.debugEnabled) throw new RuntimeException("locationId can't be null or empty");
			AppLog.analyticsAssert("locationId can't be null or empty");
		}
		if (Location.ID_HOME.equals(id)) {
			if (AppLog.debugEnabled)
				throw new RuntimeException("Home location not allowed in recents");
			AppLog.logAnalyticsAssert("Home location not allowed in recents", GeneralUtils.formatStackTrace(Thread.currentThread().getStackTrace()));
			id = resolveId(id);
		}
		boolean found = false;
		found = this.myRecentLocationMap.containsKey(id);
		if (found) {
			RecentLocation rl = this.myRecentLocationMap.get(id);
			if (rl.isFavorite) return;
			this.myRecentLocations.remove(id);
		}
		int lastFavoriteIndex = findLastFavoriteLocationIndex();
		if (lastFavoriteIndex >= 0) lastFavoriteIndex++;
		else lastFavoriteIndex = 0;

		this.myRecentLocations.add(lastFavoriteIndex, id);
		if (!found) this.myRecentLocationMap.put(id, new RecentLocation());
	}

	private void purgeOldRecents() {
		while (this.myRecentLocations.size() > 30) {
			String id = this.myRecentLocations.get(this.myRecentLocations.size() - 1);
			RecentLocation rl = this.myRecentLocationMap.get(id);
			if (rl.isFavorite) return;
			this.myRecentLocations.remove(this.myRecentLocations.size() - 1);
			AppLog.infoFormat("LocationManager", "removeOldRecents: removing %s", id);
		}
	}
}
