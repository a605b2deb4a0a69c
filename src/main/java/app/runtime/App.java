/*
 * Holds one static App built by init, which replaces any earlier instance; getInstance returns
 * null until then. The constructor prefers the application context, so the instance doesn't keep
 * an activity. It binds a handler and an executor to the main looper and reads the 24-hour setting
 * once to pick the time pattern. When the context is an Application, it also tracks the resumed
 * activity through lifecycle callbacks. The time format can be replaced later, which dispatches
 * onTimeFormatChange.
 */
package app.runtime;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.runtime.event.Signal;
import app.thread.HandlerThreadController;
import app.thread.ThreadController;
import rs.lib.time.TimeFormatter;
import rs.lib.util.ActivityUtil;

import java.util.concurrent.Executor;

/**
 * The app-wide context: the application context, the main thread's handler and controller, an
 * executor running its work on the main thread, the analytics hook and the time format. Made once by {@link #init(Context)}
 * when the Application is created.
 */
public class App {
    /**
     * Set by tests that run without an Android host.
     */
    public static boolean isUnitTest = false;

    /**
     * The device can't run the app; screens show a notice instead of their content.
     */
    public static boolean unsupported = false;

    public static boolean libraryLoadError = false;

    public static boolean resourceNotFoundError = false;

    private static App ourInstance;

    public final Handler handler;

    public final ThreadController mainThreadController;

    public final Executor executor;

    public final FirebaseAnalytics analytics;

    /**
     * Dispatched when the time format changes.
     */
    public final Signal onTimeFormatChange = new Signal();

    private final Context myContext;

    private TimeFormatter myTimeFormatter;

    private Activity myActivity;

    private App(Context context) {
        // Falls back to the given context when it has no application context.
        myContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        handler = new Handler(Looper.getMainLooper());
        mainThreadController = new HandlerThreadController(handler);
        // Each task is posted to the main-thread handler, so execute returns before the task runs.
        executor = handler::post;
        analytics = FirebaseAnalytics.getInstance(myContext);
        // Uses "H:mm" when the device uses 24-hour time and "h:mm" otherwise, so 14:05 shows as
        // "14:05" or "2:05".
        myTimeFormatter = TimeFormatter.of(android.text.format.DateFormat.is24HourFormat(myContext) ? "H:mm" : "h:mm");
        // Only an Application can register lifecycle callbacks; with any other context getActivity
        // stays null.
        if (myContext instanceof Application) {
            ((Application) myContext).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /**
     * Sets the app up; the Application calls it from onCreate, on the main thread, once for each
     * Application the system creates.
     */
    public static synchronized App init(Context context) {
        // synchronized stops two inits from interleaving; the later call still replaces the
        // earlier instance.
        ourInstance = new App(context);
        return ourInstance;
    }

    public static App getInstance() {
        return ourInstance;
    }

    public static boolean isReady() {
        return ourInstance != null;
    }

    public Context getContext() {
        return myContext;
    }

    public AssetManager getAssets() {
        return myContext.getAssets();
    }

    public Handler getHandler() {
        return handler;
    }

    public SharedPreferences getPreferences() {
        // Looked up on each call rather than cached.
        return PreferenceManager.getDefaultSharedPreferences(myContext);
    }

    /**
     * The activity last resumed, null when none is in front.
     */
    public Activity getActivity() {
        return myActivity;
    }

    public boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as no connection.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network must be both active and connected; an active network that is still connecting
        // counts as none.
        return info != null && info.isConnected();
    }

    public TimeFormatter getTimeFormatter() {
        return myTimeFormatter;
    }

    public void setTimeFormatter(TimeFormatter formatter) {
        myTimeFormatter = formatter;
        // Listeners are told after the field is set, so they read the new formatter.
        onTimeFormatChange.dispatch(null);
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            myActivity = activity;
            ActivityUtil.isActive = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only the activity being paused clears the field, so a late pause from an activity
            // already replaced won't clear the newer one. isActive is cleared either way.
            if (myActivity == activity) {
                myActivity = null;
            }
            ActivityUtil.isActive = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
