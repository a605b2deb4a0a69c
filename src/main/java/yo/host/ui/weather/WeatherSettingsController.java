/*
 * Reads and changes the weather provider settings of one location's LocationInfo, found by
 * resolving the location id to a city id. setLocationId or setLocationIdFromSelected must run
 * first, because until then getLocationInfo returns null and most methods dereference it. Setters
 * change the in-memory LocationInfo and apply it only when ok is true; provider changes also
 * invalidate and apply locationManager, and applyChanges runs that whole sequence. Global
 * selections go to WeatherManager and WeatherOptions instead of the location.
 */
package yo.host.ui.weather;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.crashlytics.android.Crashlytics;

import app.locale.RsLocale;
import app.runtime.AppLog;
import astro.SunMoonTracker;
import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.storage.WeatherOptions;
import yo.host.ui.location.properties.StationListActivity;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.StationInfo;
import yo.lib.model.location.geo.GeoLocationInfo;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;

public class WeatherSettingsController {
	private String cityId;
	private LocationInfo locationInfo;
	/**
	 * Created lazily by getSunCalculator and reused; isNightAt changes its time.
	 */
	private SunMoonTracker sunCalculator;
	private String lastSelectedProviderId;
	private String locationId;
	private StationInfo selectedStation;
	private LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();

	public WeatherSettingsController() {
	}

	public String getDefaultProviderId(String id) {
		return locationManager.resolveDefaultProviderId(locationId, id);
	}

	public void setLocationId(String id) {
		locationId = id;
		// Also refreshes cityId and locationInfo, so later calls see the new location.
		cityId = locationManager.resolveCityId(locationId);
		locationInfo = LocationInfoCollection.geti().get(cityId);
	}

	public CharSequence getStationLabel() {
		LocationInfo info = getLocationInfo();

		StationInfo stationInfo = info != null ? info.getStationInfo() : null;

		if(stationInfo == null) {
			return RsLocale.translate("Default");
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(stationInfo.getName());
		// With an id the label becomes "id name" and the bold span covers only the id; for id "X1"
		// and name "Park" the text is "X1 Park" with characters 0..2 bold.
		String id = stationInfo.getCleanId();
		if(id != null) {
			builder.insert(0, id + " ");
			builder.setSpan(new StyleSpan(Typeface.BOLD), 0, id.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	public CharSequence getCurrentProviderLabel() {
		LocationInfo info = getLocationInfo();

		StationInfo stationInfo = info != null ? info.getStationInfo() : null;

		if(stationInfo == null) {
			String providerId = getCurrentProviderId();

			// Without a per-location id, the app-wide current provider id is named instead.
			if(providerId == null) {
				providerId = WeatherManager.geti().getCurrentProviderId();
			}

			return WeatherManager.getCurrentProviderName(providerId);
		}

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(stationInfo.getName());
		String id = stationInfo.getCleanId();
		if(id != null) {
			builder.insert(0, id + " ");
			builder.setSpan(new StyleSpan(Typeface.BOLD), 0, id.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Inserting the prefix at 0 shifts the existing bold span along with its text, so the id
		// stays bold.
		builder.insert(0, RsLocale.translate("Weather station") + ": ");

		return builder;
	}

	public String getForecastProviderId() {
		LocationInfo info = getLocationInfo();
		return info.getForecastProviderId();
	}

	public CharSequence getForecastProviderLabel() {
		String providerId = getForecastProviderId();

		// A null id falls back to the app-wide forecast provider id.
		if(providerId == null) {
			providerId = WeatherManager.geti().getForecastProviderId();
		}

		return WeatherManager.getForecastProviderName(providerId);
	}

	@Nullable
	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	public CharSequence getProviderSummary() {
		LocationInfo info = getLocationInfo();

		SpannableStringBuilder ssb = new SpannableStringBuilder();

		String currentProviderId = info.getCurrentProviderId();
		String forecastProviderId = info.getForecastProviderId();

		// When neither id is set, the summary is just the translated Default.
		if(currentProviderId == null && forecastProviderId == null) {
			return ssb.append(RsLocale.translate("Default")).toString();
		}

		StationInfo si = info.getStationInfo();
		String providerName;

		// The station text is used only when both a current id and a station are present;
		// otherwise the current provider's label is used, which is Default for null.
		if(currentProviderId == null || info.getStationInfo() == null) {
			providerName = getProviderLabel(currentProviderId);

			// A missing name is reported to the crash log together with the id and yields an empty
			// summary.
			if(providerName == null) {
				Crashlytics.setString("currentProviderId", currentProviderId);
				Crashlytics.logException(new IllegalStateException("providerName is null"));
				return "";
			}

			ssb.append(providerName);
		} else {
			ssb.append(si.getName());
			String id = si.getCleanId();
			if(id != null) {
				ssb.insert(0, id + " ");
				ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, id.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			ssb.insert(0, RsLocale.translate("Weather station") + ": ");
		}

		providerName = getProviderLabel(forecastProviderId);

		ssb.append(" / ");
		ssb.append(providerName);

		// toString drops the bold span, so the caller gets plain text; for example, a null current
		// id and forecast id f give "Default / " followed by the name of f.
		return ssb.toString();
	}

	public void setLocationIdFromSelected() {
		String selectedId = locationManager.getSelectedId();
		setLocationId(selectedId);
	}

	public SunMoonTracker getSunCalculator() {
		if(this.sunCalculator == null) {
			this.sunCalculator = new SunMoonTracker();
		}
		return this.sunCalculator;
	}

	public void onGlobalProviderSelected(String providerId, String weatherRequest) {
		AppLog.infoFormat("WeatherSettingsController", "onGlobalProviderSelected: %s, weatherRequest=%s", providerId, weatherRequest);
		WeatherManager weatherManager = WeatherManager.geti();
		// Only the kinds "current" and "forecast" change settings; any other value just records
		// the id.
		if("current".equals(weatherRequest)) {
			weatherManager.setCurrentProviderId(providerId);
			WeatherOptions.setCurrentProviderId(providerId);
		} else if("forecast".equals(weatherRequest)) {
			weatherManager.setForecastProviderId(providerId);
			WeatherOptions.setForecastProviderId(providerId);
		}
		this.lastSelectedProviderId = providerId;
	}

	public String getCurrentProviderId() {
		LocationInfo info = getLocationInfo();
		return info.getCurrentProviderId();
	}

	public void onForecastProviderSelected(String providerId, boolean ok) {
		AppLog.infoFormat("WeatherSettingsController", "onForecastProviderSelected: %s, apply=%b", providerId, ok);
		this.lastSelectedProviderId = providerId;
		if("".equals(providerId)) {
			// The empty id is reported and stored as null, while lastSelectedProviderId above
			// keeps the original empty value.
			AppLog.recordCrash("WeatherSettingsController.onForecastProviderSelected(), providerId is empty string", "stack...\n" + GeneralUtils.currentStackTrace());
			providerId = null;
		}

		LocationInfo info = getLocationInfo();
		info.setForecastProviderId(providerId);
		// With ok false, the change stays only in memory.
		if(ok) {
			info.apply();
		}
		if(ok) {
			locationManager.invalidate();
			locationManager.apply();
		}
	}

	public void clearProviderId(String type) {
		getLocationInfo().setProviderId(type, null);
		if("current".equals(type)) {
			// A station belongs to the current kind, so clearing that kind clears the station too.
			getLocationInfo().setStationInfo(null);
		}
	}

	public void onCurrentProviderSelected(String providerId, boolean ok) {
		AppLog.infoFormat("WeatherSettingsController", "onCurrentProviderSelected: %s, apply=%b", providerId, ok);
		this.lastSelectedProviderId = providerId;
		this.selectedStation = null;
		LocationInfo info = getLocationInfo();
		info.setCurrentProviderId(providerId);
		// Choosing a provider replaces any earlier station choice.
		info.setStationInfo(null);
		if(ok) {
			info.apply();
		}
		if(ok) {
			locationManager.invalidate();
			locationManager.apply();
		}
	}

	private String getProviderLabel(String id) {
		return id == null ? RsLocale.translate("Default") : WeatherManager.getProviderName(id);
	}

	public void applyChanges() {
		getLocationInfo().apply();
		locationManager.invalidate();
		locationManager.apply();
	}

	public void openStationList(Activity activity, int requestCode) {
		// cityId is set by setLocationId; without it, the station list cannot be opened.
		if(cityId == null) {
			throw new RuntimeException("locationId missing");
		}

		Intent intent = new Intent();
		double latitude;
		double longitude;

		// For the home location with geolocation enabled, the coordinates come from
		// locationManager's geolocation info; otherwise they come from the city's stored position.
		if(locationManager.isGeoLocationEnabled() && GeneralUtils.equalsNullSafe(locationId, Location.ID_HOME)) {
			GeoLocationInfo geoLocationInfo = locationManager.getGeoLocationInfo();
			latitude = geoLocationInfo.getLatitude();
			longitude = geoLocationInfo.getLongitude();
		} else {
			latitude = locationInfo.getEarthPosition().getLatitude();
			longitude = locationInfo.getEarthPosition().getLongitude();
		}

		intent.putExtra("extraServerScriptUrl", YoServer.geti().getServerScriptUrl());
		intent.putExtra("extraLatitudeId", latitude);
		intent.putExtra("extraLongitudeId", longitude);
		intent.putExtra("extraLocationId", cityId);
		// isNight is computed for the current moment at the city's stored position, even when the
		// coordinates above came from geolocation.
		intent.putExtra("extraIsNight", isNightAt(TimeUtil.now(), locationInfo));
		intent.setClass(activity, StationListActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	public boolean isNightAt(long moment, LocationInfo locationInfo) {
		SunMoonTracker calculator = this.getSunCalculator();
		calculator.setTime(moment);
		double ALT_SUNRISE = 0.0;
		// the sun below the horizon means night
		return calculator.sunHorizontalAt(locationInfo.getEarthPosition()).altitude < ALT_SUNRISE;
	}

	public void onStationSelected(String providerId, StationInfo st, boolean ok) {
		AppLog.infoFormat("WeatherSettingsController", "onStationSelected: providerId=%s, st=%s, apply=%b", providerId, st, ok);
		locationInfo.setCurrentProviderId(providerId);
		locationInfo.setStationInfo(st);
		this.lastSelectedProviderId = providerId;
		this.selectedStation = st;
		// Unlike the provider setters, ok here only applies the LocationInfo and does not
		// invalidate or apply locationManager.
		if(ok) {
			locationInfo.apply();
		}
	}
}
