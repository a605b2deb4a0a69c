/*
 * Splits paths at the last slash with plain string search, without normalising them; a path ending
 * in '/' has an empty last segment.
 */
package rs.lib.util;

/**
 * Parts of slash-separated paths.
 */
public class PathUtil {

	/**
	 * "png" for "a/b.png", null when there is none.
	 */
	public static String getExtension(String path) {
		String last = getLastSegment(path);
		// Searched in the last segment only, so a dot in a folder name, as in "a.b/c", gives no
		// extension.
		int i = last.lastIndexOf('.');
		return i == -1 ? null : last.substring(i + 1);
	}

	/**
	 * "b.png" for "a/b.png".
	 */
	public static String getLastSegment(String path) {
		int i = path.lastIndexOf('/');
		return i == -1 ? path : path.substring(i + 1);
	}

	/**
	 * "a" for "a/b.png", null for a path without a parent.
	 */
	public static String getParent(String path) {
		int i = path.lastIndexOf('/');
		return i == -1 ? null : path.substring(0, i);
	}
}
