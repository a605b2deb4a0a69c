// Stand-in for the Firebase Analytics client (not served for the support-library stack): keeps
// the events and user properties the app logs in memory and writes them to logcat; nothing is sent.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics ourInstance;

    public final List<String> events = new ArrayList<String>();
    public final Map<String, String> userProperties = new HashMap<String, String>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FirebaseAnalytics();
        }
        return ourInstance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(name);
        }
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // No main-thread check here, while Firebase Analytics ignores this call when it is made
        // off the main thread.
        Log.d("FirebaseAnalytics", "screen " + (screenName != null ? screenName : activity.getClass().getSimpleName()));
    }
}
