/*
 * Static URL and file helpers. YoServer.setServerUrl() replaces the base URL and always passes it
 * with a trailing slash, so the paths appended here need no separator.
 */
package yo.lib.model.server;

import java.io.File;

import app.runtime.App;
import rs.lib.util.ActivityUtil;

/**
 * Photo landscapes of the landscape server. A landscape's id is an URL under a fixed root (the id
 * stays the same whatever server serves it); its files come from the server set in YoServer and
 * are kept under the app's files directory.
 */
public class LandscapeServer {
	private static final String PHOTO_LANDSCAPE_ID_ROOT = "http://landscape.example/l/";
	/**
	 * Volatile so a server switch made on one thread is seen by readers on others.
	 */
	private static volatile String ourServerUrl = YoServer.DEFAULT_SERVER_URL;

	static void setServerUrl(String url) {
		ourServerUrl = url;
	}

	/**
	 * Base URL of the showcase API
	 */
	public static String getShowcaseApiUrl() {
		return ourServerUrl + "api/";
	}

	/**
	 * The landscape id for a short id, e.g. "123" gives "http://landscape.example/l/123".
	 */
	public static String resolvePhotoLandscapeUrl(String shortId) {
		return PHOTO_LANDSCAPE_ID_ROOT + shortId;
	}

	public static String resolvePhotoFileUrl(String shortId, String fileName) {
		// The short id "123" with "a.jpg" gives the current base URL followed by "l/123/a.jpg".
		return ourServerUrl + "l/" + shortId + "/" + fileName;
	}

	public static String resolvePhotoThumbnailUrl(String shortId) {
		return resolvePhotoFileUrl(shortId, "thumbnail.jpg");
	}

	/**
	 * A file or folder under the app's files directory
	 */
	public static File resolveFile(String path) {
		// Needs the App instance to have its context set.
		return ActivityUtil.resolveFile(App.getInstance().getContext(), path);
	}
}
