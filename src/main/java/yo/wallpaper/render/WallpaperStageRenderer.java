/*
 * Builds and configures the stage that draws the live wallpaper, and keeps the landscape's
 * horizontal pan in step with the wallpaper host. createStage sets the stage's names, clip
 * directory and role, and takes parallax from the device config; onInit later replaces that
 * parallax value with the user's setting and asks the host to refresh the landscape. Pan changes
 * go through applyXPanRatio, which forces the centre when the settings lock the pan and then
 * requests a redraw.
 */
package yo.wallpaper.render;

import app.runtime.DeviceConfig;
import yo.host.controller.YoStageController;
import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.landscape.Landscape;
import yo.wallpaper.Wallpaper;
import yo.wallpaper.model.settings.WallpaperSettings;

public class WallpaperStageRenderer extends YoStageController {
    private Wallpaper.WallpaperHost wallpaper;

    public WallpaperStageRenderer(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    /**
     * Returns without rendering when there is no stage or landscape; when the landscape exists but
     * is not yet initialised, it skips the pan update but still requests a render. Example: x_raw
     * 0.8 with centring on gives 0.5, and 0.5 with centring off stays 0.5.
     */
    public void applyXPanRatio(float x_raw) {
        YoStage stage = this.stage;
        if (stage == null) {
            return;
        }

        Landscape landscape = stage.getLandscape();
        if (landscape == null) {
            return;
        }

        // A locked pan keeps the landscape centred
        float xRatio = WallpaperSettings.isCentered() ? 0.5f : x_raw;

        if (landscape.isInitialised()) {
            landscape.setXPanRatio(xRatio);
        }

        wallpaper.requestRender();
    }

    @Override
    protected YoStage createStage() {
        YoStage stage = new YoStage(wallpaper.getModelController().getModel().stageModel, wallpaper.getSurface().getRenderer(), wallpaper.getStageContext());
        stage.name = "YoStage Wallpaper";
        stage.getModel().name = "YoStage Wallpaper";
        stage.getModel().clipDir = "clip";
        stage.getStageModel().appRole = 4;
        stage.setParallaxEnabled(!DeviceConfig.parallaxDisabled);
        applyXPanRatio(wallpaper.getOffsetController().getXPanRatio());
        this.stage = stage;
        return this.stage;
    }

    @Override
    protected void onLandscapeChanged() {
        // Reapplies the host's current pan ratio so that a newly set landscape takes the same
        // offset.
        applyXPanRatio(wallpaper.getXPanRatio());
    }

    @Override
    protected void onInit() {
        // Overrides the device-config parallax flag set in createStage with the user's wallpaper
        // setting.
        this.stage.setParallaxEnabled(WallpaperSettings.isParallaxEnabled());
        // A landscape picked in the settings replaces the one on the stage.
        wallpaper.updateLandscape();
    }
}
