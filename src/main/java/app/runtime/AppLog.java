/*
 * Central static logging and diagnostics hub. Messages go to the Android log and, when enabled, to
 * Crashlytics and to an in-memory trace buffer, while error also dispatches a "severe" event
 * through a lazily created Signal. The many public static flags are process-wide settings read by
 * other code; for example, DeviceConfig.init reads the size and density overrides. Crash reporting
 * is set up lazily by initCrashReporting once App reports ready, and analytics events go through
 * the App instance.
 */
package app.runtime;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import app.runtime.event.Event;
import app.runtime.event.Signal;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import rs.lib.time.TimeUtil;
import rs.lib.util.GeneralUtils;

import java.util.Locale;
import java.util.Map;

public class AppLog {
    public static boolean debugEnabled = false;
    public static boolean verbose;
    public static boolean showFps;
    public static boolean logTouches;
    public static boolean throwOnSevere;
    public static boolean throwOnAssert;
    /**
     * A value of -1 means no override; DeviceConfig.init replaces the measured width, height or
     * density dpi with any other value.
     */
    public static int overrideWidth = -1;
    public static int overrideHeight = -1;
    public static int overrideDensityDpi = -1;
    public static boolean simulateLowMemory;
    public static boolean disableAnimation;
    public static boolean forceDisplayScale;
    public static float minScale = 1.0f;
    public static float maxScale = 2.5f;
    public static long lastLogMillis;
    public static long lastLogPeriod;
    public static boolean crashReportingEnabled = true;
    public static boolean logNetwork;
    public static boolean logGl;
    public static boolean traceEnabled;
    /**
     * Shared trace text. debug swaps in a fresh buffer once this passes 1,000,000 characters, and
     * getTraceTail reads its end.
     */
    public static StringBuffer trace = new StringBuffer();
    public static String tag = "rs.ads";
    public static boolean mockLocation = false;
    public static boolean mockWeather = false;
    public static boolean offline = false;
    public static boolean disableCache = false;
    public static boolean showGrid = false;
    public static boolean showLandscapeInfo = false;
    public static boolean freezeTime = false;
    public static boolean muteSound = false;
    public static boolean disableParticles = false;
    public static boolean enableShadows = true;
    public static boolean enableSound = true;
    public static boolean isDebugBuild = false;
    public static boolean isDevBuild = false;
    public static boolean isTestBuild = false;
    public static boolean storeBuild = true;
    public static boolean beta = false;
    public static boolean isTestMode = false;
    public static boolean logEnabled = false;
    public static boolean assertionsEnabled = false;
    public static boolean checkThreads = false;
    public static boolean glCheckEnabled = false;
    public static boolean profilingEnabled = false;
    public static boolean strictChecks = false;
    public static boolean strictLocale = false;
    public static boolean strictMode = false;
    public static boolean throwOnError = false;
    public static boolean demoMode = false;
    public static boolean kioskMode = false;
    public static boolean disableFocusSkin = false;
    public static boolean hideBottom = false;
    public static boolean hideHud = false;
    public static boolean ignoreEditionCheck = false;
    public static boolean showStoreShots = false;
    public static boolean isPaused = false;
    /**
     * Divides the speed of scene animations: 2 plays them at half speed.
     */
    public static float timeScale = 1.0f;
    public static float displayScale = 1.0f;
    /**
     * Worker threads started by loaders, and those still running.
     */
    public static int totalThreadCount;
    public static int runningThreadCount;
    /**
     * Created on first use by getTracker; error dispatches its "severe" events here.
     */
    private static Signal tracker;

    public static void logException(Exception e) {
        error(GeneralUtils.stackTraceToString(e));
    }

    /**
     * Sends the text to Crashlytics as a non-fatal IllegalStateException and attaches variableName
     * under the key "text" when one is given. Nothing happens while crashReportingEnabled is
     * false.
     */
    public static void recordCrash(String text, String variableName) {
        if (crashReportingEnabled) {
            initCrashReporting();
            if (variableName != null) {
                Crashlytics.setString("text", variableName);
            }
            Crashlytics.logException(new IllegalStateException(text));
        }
    }

    /**
     * Returns false, without touching Fabric, until App is ready. After that it initializes Fabric
     * with Crashlytics once and returns true on every call.
     */
    public static boolean initCrashReporting() {
        if (!App.isReady()) {
            return false;
        }
        if (!Fabric.isInitialized()) {
            Fabric.with(App.getInstance().getContext(), new Crashlytics());
        }
        return true;
    }

    /**
     * Long text is split into 4000-character pieces for the Android log. A 9000-character string
     * logs two pieces of 4000 under "YoPrint", then the last 1000 go through error with the tag
     * prefix, so only that final piece reaches Crashlytics and the trace.
     */
    public static void debugLong(String tag, String longString) {
        if (longString.length() > 4000) {
            int maxLength = 4000;
            Log.d("YoPrint", longString.substring(0, maxLength));
            debugLong(tag, longString.substring(maxLength));
            return;
        }
        error(String.format("%s::%s", tag, longString));
    }

    /**
     * Uses the same 4000-character split. Only the final piece is appended to the trace, and it is
     * forwarded to Crashlytics only once initCrashReporting succeeds.
     */
    public static void debug(String text) {
        if (text.length() > 4000) {
            int maxLength = 4000;
            Log.d("YoPrint", text.substring(0, maxLength));
            debug(text.substring(maxLength));
            return;
        }
        Log.d("YoPrint", text);
        if (crashReportingEnabled && initCrashReporting()) {
            Crashlytics.log(text);
        }
        if (traceEnabled) {
            StringBuffer local = trace;
            long wallTime = TimeUtil.now();
            // Bounds memory by dropping the whole trace, not just its oldest part, once it exceeds
            // 1,000,000 characters.
            if (local.length() > 1000000) {
                trace = new StringBuffer();
            }
            trace.append(TimeUtil.formatGmt(wallTime)).append(".").append(wallTime % 1000).append(" ").append(text).append("\n");
        }
    }

    public static void error(String text) {
        Log.e("YoPrint", " [SEVERE] " + text);
        if (crashReportingEnabled) {
            Crashlytics.log("[SEVERE] " + text);
        }
        if (traceEnabled) {
            trace.append(text).append("\n");
        }
        // The throw comes after the log, Crashlytics and trace writes but before the dispatch, so
        // tracker listeners never see an error raised while throwOnSevere is set.
        if (throwOnSevere) {
            throw new RuntimeException(text);
        }
        Event event = new Event("severe");
        event.setTarget(text);
        AppLog.getTracker().dispatch(event);
    }

    /**
     * With throwOnAssert set, this throws before logging anything. Otherwise it logs the text if
     * given, then the stack of a new Exception, which shows the caller's path.
     */
    public static void assertFail(String text) {
        if (throwOnAssert) {
            throw new RuntimeException(text);
        }
        if (text != null) {
            error(text);
        }
        error(GeneralUtils.stackTraceToString(new Exception()));
    }

    public static void errorWithCause(String description, Exception e) {
        error(description + "\n" + GeneralUtils.stackTraceToString(e));
    }

    /**
     * Produces one "key: value" line per entry, in the map's iteration order; an empty map gives
     * an empty string.
     */
    public static String formatMap(Map<String, String> data) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            builder.append(entry.getKey());
            builder.append(": ");
            builder.append(entry.getValue());
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Only text of up to 4000 characters is logged under the given tag. The earlier 4000-character
     * pieces of a longer string go under "YoPrint" and skip Crashlytics and the trace.
     */
    public static void info(String tag, String longString) {
        if (longString.length() > 4000) {
            int maxLength = 4000;
            Log.d("YoPrint", longString.substring(0, maxLength));
            info(tag, longString.substring(maxLength));
            return;
        }
        Log.d(tag, longString);
        if (crashReportingEnabled) {
            initCrashReporting();
            Crashlytics.log(String.format("%s::%s", tag, longString));
        }
        if (traceEnabled) {
            long wallTime = TimeUtil.now();
            trace.append(TimeUtil.formatGmt(wallTime)).append(".").append(wallTime % 1000).append(" ").append(tag).append(": ").append(longString).append("\n");
        }
    }

    public static Signal getTracker() {
        if (tracker == null) {
            tracker = new Signal();
        }
        return tracker;
    }

    /**
     * Goes only to Crashlytics, through recordCrash, and not to the Android log.
     */
    public static void warn(String warning) {
        recordCrash(warning, null);
    }

    /**
     * Byte counts are divided by 1048576 with integer division, so each value is whole megabytes
     * rounded down. "Free" is maxMemory minus totalMemory, the room the heap may still grow into.
     */
    public static String memoryInfo() {
        return "Memory...\n\tAvailable: " + Runtime.getRuntime().maxMemory() / 1048576 + "MB" +
                "\n\tConsumed: " + Runtime.getRuntime().totalMemory() / 1048576 + "MB" +
                "\n\tFree: " + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 1048576 + "MB" +
                "\n\tRuntime.getRuntime().freeMemory(): " + Runtime.getRuntime().freeMemory() / 1048576 + "MB";
    }

    /**
     * Same as recordCrash, with the text formatted from the arguments.
     */
    public static void recordCrash(String tag, String format, Object... args) {
        recordCrash(tag + ": " + String.format(Locale.US, format, args), null);
    }

    public static void analyticsEvent(String label) {
        if (!App.isReady()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("label", label);
        App.getInstance().analytics.logEvent("event", bundle);
    }

    public static void analyticsAssert(String label) {
        logAnalyticsAssert(label, null);
    }

    public static void logAnalyticsAssert(String label, String data) {
        // Runs error first, so when throwOnSevere is set the analytics event below is never sent.
        error("analyticsAssert(), action=" + label + ", label...\n" + data);
        Bundle bundle = new Bundle();
        bundle.putString("action", label);
        bundle.putString("label", data);
        App.getInstance().analytics.logEvent("assert", bundle);
    }

    @NonNull
    public static String glErrorToString(int error) {
        // The result is the numeric code, followed by the GLU description in quotes when GLU
        // returns a non-empty one.
        String str = error + "";
        String tempStr = GLU.gluErrorString(error);
        if (tempStr != null && !"".equals(tempStr)) {
            str += " \"" + tempStr + "\"";
        }
        return str;
    }

    public static void infoFormat(String tag, String formatString, Object... params) {
        info(tag, String.format(Locale.US, formatString, params));
    }

    /**
     * Skipped entirely unless debugEnabled is set; unlike infoFormat, it formats with the default
     * locale.
     */
    public static void debugFormat(String tag, String format, Object... params) {
        if (!debugEnabled) {
            return;
        }
        info(tag, String.format(format, params));
    }

    public static void logCrashlytics(String message) {
        if (crashReportingEnabled) {
            initCrashReporting();
            Crashlytics.log(message);
        }
    }

    public static String getTrace() {
        return getTraceTail(10000);
    }

    /**
     * Keeps the last size characters behind a "[cut]" prefix: a 12000-character trace with size
     * 10000 gives "[cut]" plus characters 2000 to 11999.
     */
    public static String getTraceTail(int size) {
        String result = trace.toString();
        if (result.length() > size) {
            int start = Math.max(0, result.length() - size);
            result = "[cut]" + result.substring(start, start + size);
        }
        return result;
    }

    public static void assertNoBreak() {
        assertFail(null);
    }

    public static void checkGlError(String op) {
        // glGetError reads one error flag from the GL context current on this thread, so this must
        // run on the GL thread.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            error(op + ", glError " + glErrorToString(error));
        }
    }
}
