/*
 * Re-exports PropertyView's attribute array, plus the showSummary attribute indices of
 * PropertyView and YoSwitch, from the generated R class.
 */
package lib.res;

/**
 * Styleable resource ids, mirrored by name.
 */
public final class StyleableIds {
	public static final int[] PropertyView = yo.wallpaper.R.styleable.PropertyView;
	public static final int PropertyView_showSummary = yo.wallpaper.R.styleable.PropertyView_showSummary;
	public static final int YoSwitch_showSummary = yo.wallpaper.R.styleable.YoSwitch_showSummary;
}
