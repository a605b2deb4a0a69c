/*
 * Reads and writes HUD settings in the shared options: overall visibility, the location search
 * keyboard flag and the last geo location id, each kept in or under the "ui/hud" object. Getters
 * pass autoCreate false and fall back to defaults (visible and keyboard true, id null); setters
 * create the objects and then invalidate the main-thread options.
 */
package yo.host.storage;

import org.json.JSONObject;

import app.json.JsonUtil;

public class HudOptions {
    public static void setVisible(boolean value) {
        JsonUtil.putBoolean(getHudJson(true), "visible", value);
        Options.getMainThreadInstance().invalidate();
    }

    public static boolean isVisible() {
        return JsonUtil.getBoolean(getHudJson(false), "visible", true);
    }

    public static boolean isKeyboardVisible() {
        return JsonUtil.getBoolean(getLocationSearchJson(false), "keyboardVisible", true);
    }

    private static JSONObject getLandscapeOrganizerJson(boolean autoCreate) {
        return JsonUtil.getOrCreateObject(getHudJson(autoCreate), "landscapeOrganizer", autoCreate);
    }

    private static JSONObject getLocationSearchJson(boolean autoCreate) {
        return JsonUtil.getOrCreateObject(getHudJson(autoCreate), "locationSearchController", autoCreate);
    }

    public static void setKeyboardVisible(boolean value) {
        JsonUtil.putBoolean(getLocationSearchJson(true), "keyboardVisible", value);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * autoCreate true goes through getMainThreadInstance, so it throws off the main thread; false
     * reads the loaded options from any thread.
     */
    private static JSONObject getHudJson(boolean autoCreate) {
        JSONObject options = JsonUtil.getOrCreateObject(Options.getInstance(autoCreate).getJson(), "ui/hud", autoCreate);
        return options;
    }

    /**
     * Reads "ui/<widgetId>" directly rather than under "ui/hud", never creates it, and treats a
     * missing flag as visible.
     */
    public static boolean isWidgetVisible(String widgetId) {
        Options options = Options.getLoadedInstance();
        JSONObject json = JsonUtil.getOrCreateObject(options.getJson(), "ui/" + widgetId, false);
        return JsonUtil.getBoolean(json, "visible", true);
    }

    public static void setLastGeoLocationId(String id) {
        JsonUtil.putString(getLandscapeOrganizerJson(true), "lastGeoLocationId", id);
        Options.getMainThreadInstance().invalidate();
    }

    public static String getLastGeoLocationId() {
        return JsonUtil.getStringOrDefault(getLandscapeOrganizerJson(false), "lastGeoLocationId", null);
    }
}
