// Stand-in for the wearable data layer (com.google.android.gms.wearable, not served): a map of named values.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
	private final Map<String, Object> values = new HashMap<>();

	public void putString(String key, String value) {
		values.put(key, value);
	}

	public String getString(String key) {
		// Throws on a non-String value, where the Wearable DataMap returns null.
		return (String) values.get(key);
	}

	public void putAll(DataMap other) {
		values.putAll(other.values);
	}
}
