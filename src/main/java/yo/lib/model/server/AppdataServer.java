/*
 * Two static helpers that build landscape folder paths as strings; they touch no files.
 */
package yo.lib.model.server;

import yo.lib.yogl.stage.landscape.LandscapeInfo;

/**
 * Paths of the app data files (native landscape resources) as the app data server and the local
 * appdata folder lay them out.
 */
public class AppdataServer {
	/**
	 * Path relative to the appdata folder, e.g. "village/winter" gives "landscape/village/winter".
	 */
	public static String buildRelativePathForLandscapeResource(String path) {
		return "landscape/" + path;
	}

	/**
	 * Folder of a native landscape's resources, its id without the native prefix.
	 */
	public static String resolveNativeLandscapePath(String landscapeId) {
		// The id must start with LandscapeInfo.NATIVE_PREFIX; the prefix is cut by length alone,
		// and an id shorter than the prefix throws.
		return landscapeId.substring(LandscapeInfo.NATIVE_PREFIX.length());
	}
}
