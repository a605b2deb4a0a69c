/*
 * Re-exports ten layout resource ids of yo.wallpaper.R so code can use those layouts through this
 * class alone. Each field is initialised from the resource field of the same name, so renaming or
 * removing a layout resource means changing the matching constant here as well, or the class stops
 * compiling.
 */
package app2;

/**
 * Layout resource ids, mirrored by name.
 */
public final class LayoutIds {
	public static final int bottom_bar_button = yo.wallpaper.R.layout.bottom_bar_button;
	public static final int eraser_bottom_bar_yellow_marker_items = yo.wallpaper.R.layout.eraser_bottom_bar_yellow_marker_items;
	public static final int eraser_bottom_bar_yellow_marker_results_items = yo.wallpaper.R.layout.eraser_bottom_bar_yellow_marker_results_items;
	public static final int eraser_main_bottom_bar_items = yo.wallpaper.R.layout.eraser_main_bottom_bar_items;
	public static final int magic_wand_theshold_seekbar = yo.wallpaper.R.layout.magic_wand_theshold_seekbar;
	public static final int property_view_layout = yo.wallpaper.R.layout.property_view_layout;
	public static final int sky_eraser_fragment = yo.wallpaper.R.layout.sky_eraser_fragment;
	public static final int transient_notification = yo.wallpaper.R.layout.transient_notification;
	public static final int view_progress = yo.wallpaper.R.layout.view_progress;
	public static final int yo_switch_layout = yo.wallpaper.R.layout.yo_switch_layout;
}
