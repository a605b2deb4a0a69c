/*
 * Re-exports the XML resource identifiers of the yo.wallpaper package as app2 constants.
 */
package app2;

public final class XmlIds {
	public static final int file_paths = yo.wallpaper.R.xml.file_paths;
	public static final int landscape_actions = yo.wallpaper.R.xml.landscape_actions;
}
