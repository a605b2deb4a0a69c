/*
 * Null passes through as null; any other text goes to RsLocale.translate().
 */
package yo.lib.model.weather;

import app.locale.RsLocale;

/**
 * Sky descriptions come from the server in English, e.g. "Partly cloudy"; this gives them in the
 * app's language.
 */
public class SkyDescriptionLocale {
	public static String get(String description) {
		if (description == null) return null;
		return RsLocale.translate(description);
	}
}
