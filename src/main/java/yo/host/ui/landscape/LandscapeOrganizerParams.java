/*
 * Builds the organizer's launch settings from a fragment arguments bundle, filling defaults for
 * absent keys, and resolves the location whose landscapes are shown. fromArgs reads the extras,
 * then resolves the location info from the explicit resolved id or from the location manager's
 * selected location. It prefers the city record when the server info names a city. Last it decides
 * whether the geo location is in use and whether it differs from the one last recorded in
 * HudOptions. differsFrom compares two instances by location id and geo-location use only.
 */
package yo.host.ui.landscape;

import android.os.Bundle;

import app.runtime.AppLog;
import rs.lib.util.GeneralUtils;
import yo.host.AppHost;
import yo.host.storage.HudOptions;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationInfoCollection;
import yo.lib.model.location.LocationManager;

public class LandscapeOrganizerParams {
    public String scrollToLandscape;
    public boolean scrollToSelected;
    public boolean showNew;
    public boolean galleryAndCameraDiscovery;
    public String currentLandscapeId;
    public String selectedLandscapeId;
    public String locationId;
    public String resolvedLocationId;
    public boolean showDefaultLandscape;
    public boolean landscapeSelectionMode;
    public boolean editEnabled;
    public boolean openEnabled;
    public boolean openCameraEnabled;
    public boolean useGeoLocation;
    public boolean isNewGeoLocation;
    public LocationInfo locationInfo;


    /**
     * args must be non-null; missing string keys give null, and missing booleans take the defaults
     * shown, e.g. scrollToSelected, openEnabled and openCameraEnabled default to true.
     */
    public static LandscapeOrganizerParams fromArgs(Bundle args) {
        String currentLandscapeId = args.getString("extra_current_landscape", null);
        LandscapeOrganizerParams p = new LandscapeOrganizerParams();
        p.currentLandscapeId = currentLandscapeId;
        p.scrollToLandscape = args.getString("extra_scroll_to_landscape", null);
        p.scrollToSelected = args.getBoolean("extra_scroll_to_selected", true);
        p.showNew = args.getBoolean("extra_show_new", false);
        // Stored for callers; resolveLocationInfo reads resolvedLocationId, not this field.
        p.locationId = args.getString("locationId");
        p.resolvedLocationId = args.getString("resolvedLocationId");
        p.showDefaultLandscape = args.getBoolean("extra_show_default_landscape", false);
        p.selectedLandscapeId = args.getString("selectedLandscapeId");
        p.editEnabled = args.getBoolean("extra_edit_enabled", false);
        p.openEnabled = args.getBoolean("openEnabled", true);
        p.openCameraEnabled = args.getBoolean("extra_open_camera_enabled", true);
        p.galleryAndCameraDiscovery = args.getBoolean("extra_gallery_and_camera_buttons_discovery", false);
        // Must run after resolvedLocationId is read, since it chooses between that id and the
        // selected location.
        p.resolveLocationInfo();
        LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
        p.landscapeSelectionMode = args.getBoolean("extra_landscape_selection_mode", false);
        if (!p.landscapeSelectionMode) {
            // Geo location is considered only outside selection mode, and only when the selected
            // location is home with geo location turned on.
            p.useGeoLocation = Location.ID_HOME.equals(lm.getSelectedId()) && lm.isGeoLocationEnabled();
        }
        if (p.useGeoLocation) {
            String geoLocationId = lm.getGeoLocationInfo().getLocationId();
            String geoCityId = lm.resolveCityId(geoLocationId);
            String lastGeoLocationId = HudOptions.getLastGeoLocationId();
            // New only when an id was recorded before and it differs from the current geo city; if
            // the last recorded id is null, the result is false even when a city is known.
            p.isNewGeoLocation = lastGeoLocationId != null && !GeneralUtils.equalsNullSafe(lastGeoLocationId, geoCityId);
            AppLog.debug("LandscapeOrganizerParams.init(), lastCityId=" + lastGeoLocationId + ", geoLocationId=" + geoLocationId + ",my" +
                    "IsNewGeoLocation=" + p.isNewGeoLocation);
        }
        if (AppLog.debugEnabled) {
            AppLog.infoFormat("LandscapeOrganizerParams", "fromArgs: selectedId=%s, showNew=%b, discovery=%b", p.selectedLandscapeId, p.showNew, p.galleryAndCameraDiscovery);
        }
        return p;
    }

    /**
     * Resolves the location info, using the location's city when it has one.
     */
    private void resolveLocationInfo() {
        LocationInfo locationInfo;
        if (resolvedLocationId == null) {
            LocationManager lm = AppHost.getInstance().getModel().getLocationManager();
            String requestedId = lm.getSelectedId();
            String myLocationId = lm.resolveId(requestedId);
            locationInfo = LocationInfoCollection.geti().get(myLocationId);

        } else {
            locationInfo = LocationInfoCollection.geti().get(resolvedLocationId);
        }

        // Assumes the collection lookup and its server info are both non-null.
        String cityId = locationInfo.getServerInfo().getCityId();
        if (cityId != null) {
            // When a city id is present, the city's record replaces the location's own.
            locationInfo = LocationInfoCollection.geti().get(cityId);
        }

        this.locationInfo = locationInfo;
    }

    public boolean differsFrom(LandscapeOrganizerParams another) {
        // Only location id and geo-location use count; fields such as showNew or
        // selectedLandscapeId never make two params differ.
        if (!locationInfo.getId().equals(another.locationInfo.getId())) return true;
        if (useGeoLocation != another.useGeoLocation) return true;
        return false;
    }

}
