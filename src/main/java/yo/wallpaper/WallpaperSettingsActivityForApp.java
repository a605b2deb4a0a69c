package yo.wallpaper;

/**
 * The wallpaper settings opened from the app's settings (declared apart from the wallpaper's own
 * entry, not exported); with the "inApp" extra it also offers to set the wallpaper.
 */
public class WallpaperSettingsActivityForApp extends WallpaperSettingsActivity {
}
