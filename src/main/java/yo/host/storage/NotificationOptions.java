/*
 * Keeps notification settings in the "notification" object of the shared options: the overall and
 * lock-screen switches, forecast, temperature, landscape notifications and a theme name. Reads use
 * the loaded options and create nothing; writes go through getNotificationJson(true), which
 * creates the object on the main thread and invalidates the options, and each setter invalidates
 * again after storing its value. Most flags default to true when absent.
 */
package yo.host.storage;

import android.os.Build;

import org.json.JSONObject;

import app.runtime.AppLog;
import app.runtime.DeviceConfig;
import app.json.JsonUtil;
import yo.host.AppHost;
import yo.host.startup.TrialManager;

public class NotificationOptions {

    public static void setForecastEnabled(boolean z) {
        JsonUtil.putBoolean(getNotificationJson(true), "enableForecast", z);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * With no stored value, the forecast is on only when the trial manager reports both locked and
     * trial active, or when debug logging is enabled.
     */
    public static boolean isForecastEnabled() {
        TrialManager trialController = AppHost.getInstance().getModel().getTrialManager();
        return JsonUtil.getBoolean(getNotificationJson(false), "enableForecast", (trialController.isLocked() && trialController.isTrialActive()) || AppLog.debugEnabled);
    }

    public static void setEnabled(boolean z) {
        JsonUtil.putBoolean(getNotificationJson(true), "enable", z);
        Options.getMainThreadInstance().invalidate();
    }

    public static boolean isEnabled() {
        return JsonUtil.getBoolean(getNotificationJson(false), "enable", true);
    }

    public static boolean isTemperatureEnabled() {
        // Temperature sits in a nested "temperature" object with its own "enabled" key, which
        // defaults to true.
        return JsonUtil.getBoolean(JsonUtil.getObject(getNotificationJson(false), "temperature"), "enabled", true);
    }

    public static boolean isLockScreenEnabled() {
        return JsonUtil.getBoolean(getNotificationJson(false), "enableOnLockScreen", true);
    }

    public static void setLockScreenEnabled(boolean enabled) {
        JsonUtil.putBoolean(getNotificationJson(true), "enableOnLockScreen", enabled);
        Options.getMainThreadInstance().invalidate();
    }

    public static void setTemperatureEnabled(boolean value) {
        JsonUtil.putBoolean(JsonUtil.getOrCreateObject(getNotificationJson(true), "temperature", true), "enabled", value);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * The invalidate on autoCreate marks the options invalid even if the caller then writes
     * nothing.
     */
    private static JSONObject getNotificationJson(boolean autoCreate) {
        JSONObject json = Options.getInstance(autoCreate).getJson();
        JSONObject result = JsonUtil.getOrCreateObject(json, "notification", autoCreate);
        if (autoCreate) {
            Options.getMainThreadInstance().invalidate();
        }
        return result;
    }

    /**
     * A stored "default" theme becomes "day" on devices flagged special by DeviceConfig or whose
     * manufacturer contains one of a fixed list of substrings, matched case-insensitively; one of
     * those manufacturers counts only when the model contains neither "Nexus" nor "Y". Any other
     * stored theme is returned unchanged.
     */
    public static String getTheme() {
        JSONObject notificationOptions = getNotificationJson(false);
        boolean isHuawei = android.os.Build.MANUFACTURER.toLowerCase().indexOf("Huawei".toLowerCase()) != -1 &&
                Build.MODEL.indexOf("Nexus") == -1 &&
                Build.MODEL.indexOf("Y") == -1;
        boolean isSpecialDevice = DeviceConfig.isSpecialDevice || isHuawei ||
                Build.MANUFACTURER.toLowerCase().indexOf("Letv".toLowerCase()) != -1 ||
                Build.MANUFACTURER.toLowerCase().indexOf("Coolpad".toLowerCase()) != -1 ||
                Build.MANUFACTURER.toLowerCase().indexOf("asus".toLowerCase()) != -1 ||
                Build.MANUFACTURER.toLowerCase().indexOf("LeMobile".toLowerCase()) != -1 ||
                Build.MANUFACTURER.toLowerCase().indexOf("nubia".toLowerCase()) != -1;
        String theme = JsonUtil.getStringOrDefault(notificationOptions, "theme", "default");
        if (isSpecialDevice && "default".equalsIgnoreCase(theme)) {
            return "day";
        }
        return theme;
    }

    public static boolean isLandscapeNotificationsEnabled() {
        return JsonUtil.getBoolean(getNotificationJson(false), "enableLandscapeNotifications", true);
    }

    public static void setLandscapeNotificationsEnabled(boolean enabled) {
        JsonUtil.putBoolean(getNotificationJson(true), "enableLandscapeNotifications", enabled);
        Options.getMainThreadInstance().invalidate();
    }

    public static void setTheme(String value) {
        JsonUtil.putString(getNotificationJson(true), "theme", value);
        Options.getMainThreadInstance().invalidate();
    }
}
