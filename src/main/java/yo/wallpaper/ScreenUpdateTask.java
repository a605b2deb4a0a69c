package yo.wallpaper;

import app.display.Stage;
import app.runtime.ui.screen.ScreenModel;
import app.task.composite.Task2;

/**
 * Shows the main screen in place of the given one.
 */
class ScreenUpdateTask extends Task2 {
    private final WallpaperView view;
    /** The screen shown before, taken off the stage; null when there is none. */
    ScreenModel screen;

    ScreenUpdateTask(WallpaperView view) {
        this.view = view;
        setName("Wallpaper screen update");
    }

    @Override
    protected void doStart() {
        Stage stage = view.getStage();
        stage.getRenderer().releaseScreen(screen);
        screen = null;
        if (view.display.parent == null) {
            stage.addChildAt(view.display, 0);
        }
        view.display.refresh();
        done();
    }
}
