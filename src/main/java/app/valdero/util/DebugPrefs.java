/*
 * Debug helpers that detect a sample build from the package name and store the last landscape id
 * in private preferences.
 */
package app.valdero.util;

import android.content.Context;

public class DebugPrefs {
	
	public static boolean isSampleApp(Context context) {
		return context.getPackageName().equalsIgnoreCase("yo.valdero.sample");
	}

	public static void saveLastLandscape(Context context, String landscapeId) {
		context.getSharedPreferences("sky_eraser_debug_preferences", Context.MODE_PRIVATE)
				.edit().putString("last_landscape", landscapeId)
				.apply();
	}

}
