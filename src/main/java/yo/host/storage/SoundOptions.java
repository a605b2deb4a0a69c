/*
 * Stores the sound volume as a number in the "sound" object of the options, defaulting to 0.5 when
 * unset.
 */
package yo.host.storage;

import org.json.JSONObject;

import app.json.JsonUtil;

public class SoundOptions {
    public static float defaultVolume = 0.5f;

    private static JSONObject getSoundJson(boolean autoCreate) {
        JSONObject result = JsonUtil.getOrCreateObject(Options.getInstance(autoCreate).getJson(), "sound", autoCreate);
        if (autoCreate) {
            Options.getMainThreadInstance().invalidate();
        }
        return result;
    }

    public static void setVolume(float value) {
        JsonUtil.putDouble(getSoundJson(true), "volume", value);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * Example: {"enabled": true} with no volume gives 0.1 and {"enabled": false} gives 0.0; once a
     * volume is stored, the enabled flag is ignored.
     */
    public static float getVolume() {
        JSONObject json = getSoundJson(false);
        // Older options only stored an on/off flag instead of a volume
        if (json != null && json.has("enabled") && !json.has("volume")) {
            if (JsonUtil.getBoolean(json, "enabled", false)) {
                return 0.1f;
            }
            return 0.0f;
        }
        return JsonUtil.getFloatOrDefault(json, "volume", defaultVolume);
    }
}
