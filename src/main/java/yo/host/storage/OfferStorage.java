/*
 * Tracks per-feature offer state as flat keys on the root options object: launch counts and deltas
 * named "<feature>OfferLaunchCount" and "<feature>OfferLaunchDelta", "featureSeen_<feature>"
 * flags, a rate offer flag and counter, and the last sale date as a GMT string. Getters read the
 * loaded options with defaults; setters write through the main-thread options and then invalidate
 * them.
 */
package yo.host.storage;

import org.json.JSONObject;

import app.json.JsonUtil;
import rs.lib.time.TimeUtil;

public class OfferStorage {
    public static String saleFeature = "sale";
    public static String photoLandscapeFeature = "photoLandscape";

    public static void setOfferLaunchCount(String featureName, long port) {
        JsonUtil.putLong(getOfferJson(true), featureName + "OfferLaunchCount", port);
        Options.getMainThreadInstance().invalidate();
    }

    public static void setOfferLaunchDelta(String featureName, long port) {
        JsonUtil.putLong(getOfferJson(true), featureName + "OfferLaunchDelta", port);
        Options.getMainThreadInstance().invalidate();
    }

    public static boolean isRateOfferSeen() {
        return JsonUtil.getBoolean(getOfferJson(false), "rateOfferSeen", false);
    }

    /**
     * A null name is rejected before a key such as "featureSeen_null" could be written.
     */
    public static void setFeatureSeen(String featureName) {
        if (featureName == null) {
            throw new RuntimeException("featureId is null");
        }
        JsonUtil.putBoolean(getOfferJson(true), "featureSeen_" + featureName, true);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * Shared default for both the launch count and the delta when the key is absent: 0 for the
     * sale feature, 10 for the photo landscape feature and for any other name.
     */
    private static int getDefaultLaunchCount(String featureName) {
        if (photoLandscapeFeature.equals(featureName)) {
            return 10;
        }
        if (saleFeature.equals(featureName)) {
            return 0;
        }
        return 10;
    }

    public static boolean isFeatureSeen(String featureName) {
        if (featureName == null) {
            throw new RuntimeException("featureId is null");
        }
        return JsonUtil.getBoolean(getOfferJson(false), "featureSeen_" + featureName, false);
    }

    public static long getOfferLaunchCount(String featureName) {
        return JsonUtil.getLongOrDefault(getOfferJson(false), featureName + "OfferLaunchCount", (long) getDefaultLaunchCount(featureName));
    }

    public static long getOfferLaunchDelta(String featureName) {
        return JsonUtil.getLongOrDefault(getOfferJson(false), featureName + "OfferLaunchDelta", (long) getDefaultLaunchCount(featureName));
    }

    /**
     * Stored as text from TimeUtil.formatGmt; getLastSaleDate turns it back into a long with
     * TimeUtil.parseGmt.
     */
    public static void setLastSaleDate(long port) {
        String saleDate = TimeUtil.formatGmt(port);
        JsonUtil.putString(getOfferJson(true), "lastSaleDate", saleDate);
        Options.getMainThreadInstance().invalidate();
    }

    /**
     * Defaults to 25 when no value has been stored.
     */
    public static int getNextRateOfferLaunchCount() {
        return JsonUtil.getIntOrDefault(getOfferJson(false), "nextRateOfferLaunchCount", 25);
    }

    /**
     * Returns the root options object itself, so these keys sit beside the other top-level options
     * rather than in a sub-object.
     */
    private static JSONObject getOfferJson(boolean autoCreate) {
        return Options.getInstance(autoCreate).getJson();
    }

    public static long getLastSaleDate() {
        String saleDate = JsonUtil.getString(getOfferJson(false), "lastSaleDate");
        return TimeUtil.parseGmt(saleDate);
    }

    public static void setRateOfferSeen(boolean enabled) {
        JsonUtil.putBoolean(getOfferJson(true), "rateOfferSeen", enabled);
        Options.getMainThreadInstance().invalidate();
    }
}
