/*
 * A content control created with no content, marked DefaultSkinnable so the theme can pick its
 * skin.
 */
package yo.wallpaper.render;

import app.ui.control.ContentControl;
import client.ui.weather.location.DefaultSkinnable;

/**
 * The wallpaper's weather panel; the theme gives it the common background skin.
 */
public class WallpaperPanel extends ContentControl implements DefaultSkinnable {
    public WallpaperPanel() {
        super(null);
    }
}
