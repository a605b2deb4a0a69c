package yo.lib.model.weather;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;

import app.runtime.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.util.GeneralUtils;

import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationUtil;
import yo.lib.model.location.ServerLocationInfo;

/**
 * Holds location, request, station and provider parameters for a weather request
 * 
 */
public class WeatherRequest {
	/**
	 * Request id representing weather request for all weathers
	 */
	public static final String ALL = "*";

	/**
	 * Weather request id for current weather
	 */
	public static final String CURRENT = "current";

	/**
	 * Weather request id for forecast weather
	 */
	public static final String FORECAST = "forecast";
	
    /**
     * Weather provider ids.
     */
    public static final String PROVIDER_DEFAULT = "default";
    public static final String PROVIDER_METAR = "metar";
    public static final String PROVIDER_METNO = "yrno";
    public static final String PROVIDER_OWM = "owm";
    public static final String PROVIDER_NWS = "nws";
    public static final String PROVIDER_FORECA = "foreca";
    public static final String PROVIDER_FORECA_NOWCASTING = "foreca-nowcasting";

    /**
     * List of all weather requests.
     */
    public static final List<String> WEATHER_REQUESTS = new ArrayList<String>(Arrays.asList(
            new String[] { CURRENT, FORECAST }));

	/**
	 * Location id, normalized in the constructor
	 */
	private String myLocationId;

	private String myRequestId;

    /**
     * Weather provider id.
     * <li>null - means use location default provider for the request.
     */
    private String myProviderId;

    /**
     * Forces the request to ignore local cache content.
     */
	public boolean ignoreLocalCache = false;
	/**
	 * Unlike the other cache flags, this one is true unless cleared.
	 */
	public boolean ignoreHttpCache = true;
	/**
     * Forces the request to ignore server file cache content.
     *
     * Such a request is treated as a manual update.
     */
    public boolean ignoreServerCache = false;

    /**
     * Defines that this request is background.
     */
    public boolean background;

    public String clientItem;

    /**
     * weather station id if station is set from outside
     */
    private String myStationId;

    public Map<String, String> params;

    public WeatherRequest(String locationId, String requestId) {
		// The id is normalized before the location lookup so both use the same form.
		locationId = LocationUtil.normalizeId(locationId);
		myLocationId = locationId;
		myRequestId = requestId;
        myProviderId = null;
		myStationId = null;

		params = new HashMap<String, String>();
		LocationInfo info = LocationInfoCollection.geti().get(locationId);
		if (info != null) {
			// Without a resolved icao the params stay empty and an error is logged.
			if (info.getResolvedIcao() == null) {
                AppLog.error("icao is null for id=" + locationId + ", trace...\n" + GeneralUtils.currentStackTrace());
				return;
			}
			ServerLocationInfo si = info.getServerInfo();
			// The icao is sent only when it differs from the server's own, so the server default
			// is not overridden needlessly.
			if (!info.getResolvedIcao().equals(si.getIcao())) {
				params.put("icao", info.getResolvedIcao());
			}
		}
	}

	@NonNull
	public String getLocationId() {
		return myLocationId;
	}

	@Nullable
	public String getProviderId() {
		return this.myProviderId;
	}

	@NonNull
	public String getRequestId() {
		return myRequestId;
	}

	@Nullable
	public String getStationId() {
		return myStationId;
	}

    /**
     * Returns true if the request forces a server cache update.
     */
    public boolean isManual() {
        return ignoreServerCache;
    }

    /**
     * Returns the provider id of this request, or the location's server provider id for the request when none is set.
     */
    public String resolveServerProviderId() {
        if (myProviderId != null) {
            return myProviderId;
        }
        LocationInfo info = LocationInfoCollection.geti().get(getLocationId());
        // Throws when the location is not in the collection, since the provider then cannot be
        // resolved.
        if (info == null) {
            Crashlytics.setString("myLocationId", getLocationId());
            throw new IllegalStateException("info missing");
        }
        ServerLocationInfo si = info.getServerInfo();
        return si.getProviderIdForRequest(getRequestId());
    }

	/**
	 * Unlike the constructor, this does not normalize the id or rebuild params.
	 */
	public void setLocationId(String id) {
		myLocationId = id;
	}

    public void setProviderId(@Nullable String providerId) {
        // An empty id is reported as a crash and stored as null, so the provider id is never the
        // empty string.
        boolean providerIdEmpty = "".equals(providerId);
        GeneralUtils.assertTrue(!providerIdEmpty, "providerId is empty string");
        if (providerIdEmpty) {
            AppLog.recordCrash(
                "WeatherRequest.setProviderId(), providerId is empty string",
                "this=" + this + ", stack...\n" + GeneralUtils.currentStackTrace()
            );
            providerId = null;
        }
        myProviderId = providerId;
	}

	public void setRequestId(String id) {
		myRequestId = id;
	}

	public void setStationId(String stationId) {
		myStationId = stationId;
	}

	@Override
    public String toString() {
		// Example: location "L", request current, provider metar gives "L/current/metar".
		String h = getLocationId() + "/" + getRequestId();
		if (myProviderId != null) {
			h += "/" + myProviderId;
		}
		if (getStationId() != null) {
			h += ", stationId=" + getStationId();
		}
        if (ignoreServerCache) h += ", ignoreServerCache=" + ignoreServerCache;

		String report = AppLog.formatMap(params);
		if (report != null && !"".equals(report)) {
			h += "\nparams...\n" + report;
		}

		return h;
	}
}
