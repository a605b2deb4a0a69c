/*
 * Logging helpers gated by one static switch. Each method returns before formatting when the
 * switch is off, so callers pay no formatting cost. Verbose and error output go to
 * android.util.Log, debug output to AppLog.info. Locale.US keeps number formatting independent of
 * the device locale.
 */
package yo.radar.util;

import android.util.Log;

import java.util.Locale;

import app.runtime.AppLog;

public class DebugLog {

    /**
     * False until set, so all output is off by default.
     */
    public static boolean enabled;

    public static void verbose(String tag, String format, Object... args) {
        if( !enabled ) { return; }
        Log.v(tag, String.format(Locale.US, format, args));
    }

    public static void debug(String tag, String format, Object... args) {
        if( !enabled ) { return; }
        AppLog.info(tag, String.format(Locale.US, format, args));
    }

    public static void error(String tag, String format, Object... args) {
        if( !enabled ) { return; }
        Log.e(tag, String.format(Locale.US, format, args));
    }
}
