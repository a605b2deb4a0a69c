package yo.wallpaper;

import yo.wallpaper.model.settings.WallpaperSettings;

/**
 * Turns the launcher's horizontal offset (0 = first home page, 1 = last) into the landscape's pan;
 * a centred wallpaper stays in the middle.
 */
public class OffsetController {
    private final Wallpaper.WallpaperHost wallpaper;
    private float offset = 0.5f;

    OffsetController(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    public void setOffset(float offset) {
        this.offset = offset;
        wallpaper.stageController.applyXPanRatio(getXPanRatio());
    }

    public float getXPanRatio() {
        return WallpaperSettings.isCentered() ? 0.5f : offset;
    }
}
