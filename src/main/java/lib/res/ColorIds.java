/*
 * Re-exports one colour id from the generated R class as a constant.
 */
package lib.res;

/**
 * Color resource ids, mirrored by name.
 */
public final class ColorIds {
	public static final int transient_notification_grey_color = yo.wallpaper.R.color.transient_notification_grey_color;
}
