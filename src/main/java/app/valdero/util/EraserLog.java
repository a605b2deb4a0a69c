/*
 * Builds log lines as "[tag]: " followed by a body formatted in the US locale, and sends them to
 * three different sinks under one fixed tag. Every call is skipped while the public enabled flag
 * is false.
 */
package app.valdero.util;

import android.util.Log;

import java.util.Locale;

import app.runtime.AppLog;

public class EraserLog {
	public static boolean enabled = true;

	public static void logInfo(String tag, String format, Object... args) {
		if (!enabled) {
			return;
		}
		// Locale.US keeps number formatting stable across devices; for example, %.1f of 1.5 gives
		// "1.5" rather than "1,5".
		String message = String.format("[%s]: ", tag) + String.format(Locale.US, format, args);
		AppLog.info("ValdeRo", message);
	}

	public static void logWarning(String tag, String format, Object... args) {
		if (!enabled) {
			return;
		}
		String message = String.format("[%s]: ", tag) + String.format(Locale.US, format, args);
		AppLog.debugLong("ValdeRo", message);
	}

	public static void logDebug(String tag, String format, Object... args) {
		if (!enabled) {
			return;
		}
		String message = String.format("[%s]: ", tag) + String.format(Locale.US, format, args);
		Log.d("ValdeRo", message);
	}

}
