package yo.wallpaper;

import yo.lib.yogl.stage.YoStage;
import yo.wallpaper.model.settings.WallpaperSettings;

/**
 * Whether the wallpaper is on screen: while hidden its animations stop. Changes are gathered by
 * invalidate and applied to the stage by apply, with the current pan.
 */
public class WallpaperViewModel {
    private final Wallpaper.WallpaperHost wallpaper;
    private boolean visible;
    private boolean invalid = true;

    WallpaperViewModel(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        invalidate();
        apply();
    }

    public void invalidate() {
        invalid = true;
    }

    public void apply() {
        if (!invalid || wallpaper.stageController == null) {
            return;
        }
        YoStage stage = wallpaper.stageController.getStage();
        if (stage == null) {
            return;
        }
        invalid = false;
        stage.setPlay(visible && WallpaperSettings.isAnimationsEnabled());
        wallpaper.stageController.applyXPanRatio(wallpaper.getXPanRatio());
    }
}
