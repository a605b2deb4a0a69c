package rs.lib.util;

/**
 * Switches of features that can be turned off as a whole.
 */
public class Features {
	/**
	 * Widgets read weather from the shared weather cache.
	 */
	public static boolean weatherCache = true;
}
