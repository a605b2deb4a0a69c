/*
 * Flags are stored as booleans and only true ones count as enabled; this code only ever writes
 * true, so enableFeaturesFrom adds flags and never clears one already set.
 */
package yo.host.storage;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.json.JsonHolder;
import app.json.JsonUtil;

/**
 * Keeps enabled feature flags under the "valdeRo" object and converts them to and from a Bundle.
 */
public class ValdeRoOptions {

    private static JSONObject getValdeRoJson(boolean autoCreate) {
        JsonHolder json = Options.getInstance(autoCreate);
        JSONObject result = JsonUtil.getOrCreateObject(json.getJson(), "valdeRo", autoCreate);
        if (autoCreate) {
            Options.getMainThreadInstance().invalidate();
        }
        return result;
    }

    /**
     * Example: stored {"a": true, "b": false} gives a Bundle holding only a=true.
     */
    public Bundle toBundle() {
        List<String> features = getEnabledFeatures();
        Bundle result = new Bundle();
        for (String feature : features) {
            result.putBoolean(feature, true);
        }
        return result;
    }

    public void enableFeature(String feature) {
        JsonUtil.putBoolean(getValdeRoJson(true), feature, true);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * Goes through getValdeRoJson(true), so even this read must run on the main thread after
     * modifications are allowed, and it invalidates the options.
     */
    public List<String> getEnabledFeatures() {
        JSONObject json = getValdeRoJson(true);
        List<String> result = new ArrayList<>();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String next = iter.next();
            if (JsonUtil.getBoolean(json, next, false)) {
                result.add(next);
            }
        }
        return result;
    }

    public void enableFeaturesFrom(Bundle source) {
        for (String key : source.keySet()) {
            if (source.getBoolean(key, false)) {
                enableFeature(key);
            }
        }
    }
}
