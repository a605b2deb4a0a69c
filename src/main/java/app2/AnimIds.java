/*
 * Re-exports four animation resource ids of yo.wallpaper.R under identical names, so callers can
 * use them without naming that resource class.
 */
package app2;

/**
 * Anim resource ids, mirrored by name.
 */
public final class AnimIds {
	public static final int fade_in = yo.wallpaper.R.anim.fade_in;
	public static final int fade_out = yo.wallpaper.R.anim.fade_out;
	public static final int scale_down = yo.wallpaper.R.anim.scale_down;
	public static final int scale_up = yo.wallpaper.R.anim.scale_up;
}
