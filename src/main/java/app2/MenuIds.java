/*
 * Re-exports the menu resource identifiers generated for the yo.wallpaper package as constants in
 * app2. Code in this package can then refer to each menu layout without naming that generated
 * class.
 */
package app2;

/**
 * Holds only static constants; being final, it cannot be subclassed.
 */
public final class MenuIds {
	public static final int gallery_action_menu = yo.wallpaper.R.menu.gallery_action_menu;
	public static final int location_organizer_item_menu = yo.wallpaper.R.menu.location_organizer_item_menu;
	public static final int location_organizer_menu = yo.wallpaper.R.menu.location_organizer_menu;
	public static final int location_properties_menu = yo.wallpaper.R.menu.location_properties_menu;
	public static final int location_search_results_menu = yo.wallpaper.R.menu.location_search_results_menu;
	public static final int main = yo.wallpaper.R.menu.main;
	public static final int sky_eraser_accept = yo.wallpaper.R.menu.sky_eraser_accept;
	public static final int sky_eraser_crop_menu = yo.wallpaper.R.menu.sky_eraser_crop_menu;
	public static final int sky_eraser_empty_menu = yo.wallpaper.R.menu.sky_eraser_empty_menu;
	public static final int sky_eraser_forward = yo.wallpaper.R.menu.sky_eraser_forward;
	public static final int sky_eraser_main_menu = yo.wallpaper.R.menu.sky_eraser_main_menu;
	public static final int sky_eraser_yellow_marker_menu = yo.wallpaper.R.menu.sky_eraser_yellow_marker_menu;
	
	/**
	 * The name matches the generated resource field exactly, so both must be renamed together or
	 * compilation fails.
	 */
	public static final int user_landsacpes_action_menu = yo.wallpaper.R.menu.user_landsacpes_action_menu;
}
