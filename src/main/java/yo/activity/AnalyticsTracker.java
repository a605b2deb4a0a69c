/*
 * Sends startup and deep-link analytics events through the app-wide analytics object reached via
 * App.getInstance(). trackReferrer reads the referrer of the launching intent. It logs an external
 * visit only for web schemes or for one specific app package. trackStartup is marked for the UI
 * thread. It reads the location manager, settings prefs, sound options and the loaded options
 * JSON, then logs one event per fact, so those stores must be ready before it is called.
 */
package yo.activity;

import android.content.Intent;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.UiThread;

import com.google.android.gms.appindexing.AndroidAppUri;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.runtime.App;
import app.json.JsonUtil;
import app2.landscape.builtin.catalog.NativeLandscapes;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.storage.Options;
import yo.host.storage.SettingsPrefs;
import yo.host.storage.SoundOptions;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class AnalyticsTracker {
    private final MainFragment fragment;

    public AnalyticsTracker(MainFragment host) {
        this.fragment = host;
    }

    /**
     * Returns the referrer from the standard referrer extras. The Uri extra wins; otherwise the
     * name string is parsed; null comes back when neither extra is present.
     */
    private Uri findReferrer(Intent intent) {
        Uri uri = intent.getParcelableExtra("android.intent.extra.REFERRER");
        if (uri != null) {
            return uri;
        }
        String name = intent.getStringExtra("android.intent.extra.REFERRER_NAME");
        if (name != null) {
            try {
                return Uri.parse(name);
            } catch (ParseException e) {
                return null;
            }
        }

        return null;
    }

    public void trackReferrer(Intent intent) {
        Uri referrer = this.findReferrer(intent);
        if (referrer == null) {
            return;
        }

        Bundle bundle;
        // A referrer with no scheme makes getScheme return null, which matches nothing here.
        String scheme = referrer.getScheme();
        // Any http or https referrer counts as a visit from the web, whatever its host.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            bundle = new Bundle();
            bundle.putString("source", "web");
            App.getInstance().analytics.logEvent("external_link_visit", bundle);
            return;
        }

        // An android-app referrer names the calling package. Only the single package id compared
        // below produces an event; every other package logs nothing.
        if ("android-app".equals(scheme)) {
            AndroidAppUri appUri = AndroidAppUri.newAndroidAppUri(referrer);

            String packageName = appUri.getPackageName();
            if ("com.google.android.googlequicksearchbox".equals(packageName)) {
                bundle = new Bundle();
                bundle.putString("source", "Google app");
                App.getInstance().analytics.logEvent("external_link_visit", bundle);
            } else {
                "com.google.appcrawler".equals(packageName);
            }
        }
    }

    /**
     * Logs one event per startup fact. The provider, station and landscape-selection events need
     * the home location's info in LocationInfoCollection and are skipped when it is missing. The
     * geo, sound and alarm events still go out in that case.
     */
    @UiThread
    public void trackStartup() {
        LocationManager locationManager = AppHost.getInstance().getModel().getLocationManager();
        boolean isEnableLocations =  locationManager.isGeoLocationEnabled();

        Bundle bundle = new Bundle();
        // Booleans are sent as the strings "true" or "false" by concatenating with an empty
        // string.
        bundle.putString("value", isEnableLocations + "");
        App.getInstance().analytics.logEvent("geo_location", bundle);

        // The resolved home id is used for the info lookup and provider queries, and again as the
        // locationId of the hosted-landscape event further down.
        String resolvedId = locationManager.resolveHomeId();

        LocationInfo info = LocationInfoCollection.geti().get(resolvedId);
        if (info != null) {
            String providerId = locationManager.findProviderId(resolvedId, "current");
            bundle = new Bundle();
            bundle.putString("providerId", providerId);
            App.getInstance().analytics.logEvent("current_provider", bundle);

            String forecastProviderId = locationManager.findProviderId(resolvedId, "forecast");
            bundle = new Bundle();
            bundle.putString("providerId", forecastProviderId);
            App.getInstance().analytics.logEvent("forecast_provider", bundle);

            // The station event carries no bundle and is sent only when the home info has station
            // info.
            if (info.getStationInfo() != null) {
                App.getInstance().analytics.logEvent("weather_station_selected", null);
            }

            bundle = new Bundle();
            bundle.putString("value", SettingsPrefs.wasLandscapeSelected() + "");
            App.getInstance().analytics.logEvent("was_landscape_selected", bundle);
        }

        String homeLandscapeId = AppHost.getInstance().getModel().findLandscapeIdForLocationId(Location.ID_HOME);
        if (homeLandscapeId != null) {
            // Any landscape id that contains the hosted-domain marker counts as hosted, whether or
            // not it is also native.
            boolean isHostedLandscape = homeLandscapeId.indexOf("landscape.acmeweather.example") != -1;
            String photoLandscapeType;
            boolean isPhotolandscape;
            // Native ids and the empty id are reported by their own id and are not photo
            // landscapes. Any other id is a photo landscape, reported as the hosted picture type
            // when hosted and as "picture" otherwise. For example, an id listed in
            // NativeLandscapes.IDS is reported as itself, while an unlisted non-hosted id is
            // reported as "picture".
            if (Arrays.asList(NativeLandscapes.IDS).indexOf(homeLandscapeId) != -1 || GeneralUtils.equalsNullSafe(homeLandscapeId, "")) {
                photoLandscapeType = homeLandscapeId;
                isPhotolandscape = false;
            } else {
                photoLandscapeType = isHostedLandscape ? "picture_acmesoft" : "picture";
                isPhotolandscape = true;
            }

            // Strictly more than 30: a launch count of 31 logs these events, 30 does not.
            if (SettingsPrefs.getLaunchCount() > 30) {
                bundle = new Bundle();
                bundle.putString("id", photoLandscapeType);
                App.getInstance().analytics.logEvent("landscapes_30_launches", bundle);

                if (isPhotolandscape && isHostedLandscape) {
                    bundle = new Bundle();
                    bundle.putString("locationId", resolvedId);
                    bundle.putString("landscapeId", homeLandscapeId);
                    App.getInstance().analytics.logEvent("acmesoft_landscapes_30_launches", bundle);
                }
            }
            // The user property is set on every startup that has a home landscape, regardless of
            // launch count.
            App.getInstance().analytics.setUserProperty("landscape", photoLandscapeType);
        }

        // Any volume above zero counts as sound on; exactly 0.0 reports off.
        boolean isSoundOn = SoundOptions.getVolume() > 0.0f;
        bundle = new Bundle();
        bundle.putString("on", isSoundOn + "");
        App.getInstance().analytics.logEvent("sound_on", bundle);

        // Alarms sit under alarmClock/alarms in the loaded options JSON as an object keyed by
        // alarm. A missing object, or one with no keys, leaves hasActiveAlarm false.
        JSONObject alarmClock = JsonUtil.getObject(Options.getLoadedInstance().getJson(), "alarmClock/alarms");
        boolean hasActiveAlarm = false;
        if (alarmClock != null) {
            JSONArray keys = alarmClock.names();
            if (keys != null) {
                int n = keys.length();
                // The loop does not stop early; the result is true if any alarm has enabled equal
                // to 1.
                for (int i = 0; i < n; i++) {
                    JSONObject alarmDescription = JsonUtil.getObject(alarmClock, (String)JsonUtil.getItem(keys, i));
                    if (JsonUtil.getInt(alarmDescription, "enabled") == 1) {
                        hasActiveAlarm = true;
                    }
                }
            }
        }

        bundle = new Bundle();
        bundle.putString("enabled", hasActiveAlarm + "");
        App.getInstance().analytics.logEvent("alarm_clock_enabled", bundle);
    }

    public void reset() {
    }
}
