/*
 * Stateless singleton; its one method builds a search URL string and sends nothing.
 */
package yo.lib.model.server;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Builds the requests of the location search server.
 */
public class LocationServer {
	private static final LocationServer ourInstance = new LocationServer();

	public static LocationServer geti() {
		return ourInstance;
	}

	/**
	 * The answer is a JSON array of places, each with "geoname_id" and "value" (the name to show).
	 *
	 * @param serverUrl  location search address (YoServer.locationServerUrl)
	 * @param limit      most places in the answer
	 * @param clientItem who asks, e.g. "tv"
	 * @return null when the query is empty, so nothing is to be searched
	 */
	@Nullable
	public String composeLocationSearchUrl(String serverUrl, String query, String language, int limit, String clientItem) {
		// A null server URL also gives null, and a blank query counts as empty after trimming.
		if (serverUrl == null || query == null || query.trim().length() == 0) return null;
		StringBuilder url = new StringBuilder(serverUrl);
		// The query " new york " with language "en", limit 10 and no client gives
		// "?q=new%20york&lang=en&limit=10&output=json" after the server URL.
		url.append("?q=").append(Uri.encode(query.trim()));
		if (language != null) url.append("&lang=").append(Uri.encode(language));
		url.append("&limit=").append(limit);
		if (clientItem != null) url.append("&citem=").append(Uri.encode(clientItem));
		url.append("&output=json");
		return url.toString();
	}
}
