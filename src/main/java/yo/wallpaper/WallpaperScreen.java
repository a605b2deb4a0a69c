package yo.wallpaper;

import app.display.SceneRenderer;
import app.display.Stage;
import app.runtime.ui.screen.ScreenModel;
import yo.lib.yogl.stage.YoStage;

/**
 * The wallpaper's main screen: the landscape stage, sized to the surface.
 */
public class WallpaperScreen extends ScreenModel {
    private final SceneRenderer engine;
    private YoStage yoStage;

    WallpaperScreen(SceneRenderer engine) {
        this.engine = engine;
    }

    void setYoStage(YoStage stage) {
        if (yoStage != null) {
            removeChild(yoStage);
        }
        yoStage = stage;
        addChild(stage);
        refresh();
    }

    /** Lays the landscape stage out over the whole surface. */
    public void refresh() {
        Stage stage = engine.stage;
        if (yoStage == null || stage == null) {
            return;
        }
        yoStage.setSize(stage.getWidth(), stage.getHeight());
        yoStage.apply();
    }
}
