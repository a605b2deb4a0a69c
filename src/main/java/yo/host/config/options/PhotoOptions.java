/*
 * Stores a Bundle of editor parameters in a private preferences file named "photo_options" and
 * rebuilds a Bundle from it. save wipes the file first, so each save replaces the whole set, and
 * load maps each stored value back by its type.
 */
package yo.host.config.options;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Map;

import yo.host.AppHost;

/**
 * The photo editor's last parameters, kept between editor runs. Values of the simple types
 * (text, flag, whole and decimal numbers) are stored; others are skipped.
 */
public class PhotoOptions {
	private SharedPreferences prefs() {
		return AppHost.getInstance().getContext().getSharedPreferences("photo_options", Context.MODE_PRIVATE);
	}

	/**
	 * The stored parameters, or null when none were saved.
	 */
	public Bundle load() {
		Map<String, ?> all = prefs().getAll();
		// An empty file, including the one left after saving an empty Bundle, gives null rather
		// than an empty Bundle.
		if (all.isEmpty()) return null;
		Bundle params = new Bundle();
		for (Map.Entry<String, ?> e : all.entrySet()) {
			Object v = e.getValue();
			if (v instanceof String) params.putString(e.getKey(), (String) v);
			else if (v instanceof Boolean) params.putBoolean(e.getKey(), (Boolean) v);
			else if (v instanceof Integer) params.putInt(e.getKey(), (Integer) v);
			else if (v instanceof Long) params.putLong(e.getKey(), (Long) v);
			else if (v instanceof Float) params.putFloat(e.getKey(), (Float) v);
		}
		return params;
	}

	public void save(Bundle params) {
		// clear() before the puts makes keys that are missing from params disappear from the file.
		SharedPreferences.Editor editor = prefs().edit().clear();
		for (String key : params.keySet()) {
			Object v = params.get(key);
			// Doubles are narrowed to float because preferences have no double type, so load
			// returns them as Float; 0.1 comes back as 0.1f.
			if (v instanceof String) editor.putString(key, (String) v);
			else if (v instanceof Boolean) editor.putBoolean(key, (Boolean) v);
			else if (v instanceof Integer) editor.putInt(key, (Integer) v);
			else if (v instanceof Long) editor.putLong(key, (Long) v);
			else if (v instanceof Float) editor.putFloat(key, (Float) v);
			else if (v instanceof Double) editor.putFloat(key, ((Double) v).floatValue());
		}
		// apply writes to disk asynchronously, but the new values are visible in memory to the
		// next prefs() read at once.
		editor.apply();
	}
}
