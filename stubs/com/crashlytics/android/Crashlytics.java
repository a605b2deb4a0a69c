// Stand-in for the Crashlytics crash reporter (not served): keys, log lines and non-fatal
// exceptions go to logcat; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        // Logcat only, where Crashlytics keeps the line for the next crash report.
        Log.d(TAG, message);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, "non-fatal", e);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setLong(String key, long value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + "=" + value);
    }
}
