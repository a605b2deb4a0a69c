package yo.wallpaper;

import app.display.SceneRenderer;
import app.display.Stage;
import yo.lib.yogl.ui.screen.wait.WaitScreen;

/**
 * What the wallpaper draws on its GL surface: the scene renderer's stage, holding the main screen
 * (display) and, while loading, the wait screen; viewModel says whether it is shown.
 */
public class WallpaperView {
    public final SceneRenderer engine;
    public final WallpaperScreen display;
    public final WallpaperViewModel viewModel;
    public WaitScreen waitScreen;

    WallpaperView(Wallpaper.WallpaperHost wallpaper, SceneRenderer engine) {
        this.engine = engine;
        display = new WallpaperScreen(engine);
        viewModel = new WallpaperViewModel(wallpaper);
    }

    public Stage getStage() {
        return engine.stage;
    }
}
