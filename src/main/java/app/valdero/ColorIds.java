/*
 * Re-exports five colour resource ids of yo.app.R under the same names, so code in app.valdero can
 * use them; each constant holds the same int as its resource field.
 */
package app.valdero;

/**
 * Colour resource ids of the photo editor, so its views can name them without the resource class.
 */
public final class ColorIds {
	public static final int crop_preview_frame_color = yo.app.R.color.crop_preview_frame_color;
	public static final int radar_grey_transparent = yo.app.R.color.radar_grey_transparent;
	public static final int sky_eraser_bottom_bar_icon_tint = yo.app.R.color.sky_eraser_bottom_bar_icon_tint;
	public static final int sky_eraser_horizon_fill = yo.app.R.color.sky_eraser_horizon_fill;
	public static final int transient_notification_grey_color = yo.app.R.color.transient_notification_grey_color;
}
