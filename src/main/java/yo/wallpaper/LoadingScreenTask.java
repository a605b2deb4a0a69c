package yo.wallpaper;

import app.display.Stage;
import app.runtime.ui.screen.ScreenModel;
import app.task.composite.Task2;
import yo.lib.yogl.ui.screen.wait.WaitScreen;

/**
 * Puts the wait screen on the stage for the time the wallpaper loads; the screen is taken away by
 * whoever ends the loading.
 */
class LoadingScreenTask extends Task2 {
    private final WallpaperView view;
    private final ScreenModel screen = new ScreenModel();

    LoadingScreenTask(WallpaperView view) {
        this.view = view;
        setName("Wallpaper loading screen");
    }

    ScreenModel getScreen() {
        return screen;
    }

    @Override
    protected void doStart() {
        WaitScreen waitScreen = view.waitScreen;
        screen.addChild(waitScreen);
        Stage stage = view.getStage();
        stage.addChild(screen);
        waitScreen.setSize(stage.getWidth(), stage.getHeight());
        waitScreen.apply();
        done();
    }
}
