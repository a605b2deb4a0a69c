/*
 * Completes wallpaper startup when the preload tasks finish. It returns early if the host is
 * destroyed or the task was cancelled. Otherwise it logs two settings to analytics and gives the
 * loading screen's model to the update task. It then releases the loading screen from the stage
 * renderer and drops it together with the preload tasks. Finally it installs a weather theme as
 * the UI root, copies three of its layouts into the wait screen's font styles, and calls
 * finishLoading.
 */
package yo.wallpaper;

import android.os.Bundle;

import app.runtime.App;
import app.display.Stage;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app.ui.control.Skin;
import app.ui.control.UiManager;
import app.runtime.ui.screen.ScreenModel;
import com.crashlytics.android.Crashlytics;
import yo.host.controller.WeatherTheme;
import yo.lib.yogl.ui.screen.wait.WaitScreen;
import yo.wallpaper.model.settings.WallpaperSettings;

class PreloadFinishCallback implements Task2.TaskFinishListener {
    final Wallpaper.WallpaperHost wallpaper;

    PreloadFinishCallback(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onFinish(TaskEvent event) {
        // The callback is cleared before any early return, so the task list stops pointing at this
        // listener even when loading is abandoned.
        wallpaper.preloadTasks.onFinishCallback = null;
        if (wallpaper.destroyed) {
            return;
        }
        if (event.getTask().isCancelled()) {
            return;
        }
        Stage stage = wallpaper.renderer.getStage();

        // A missing current stage is only logged here; the wallpaper's own stage is used below.
        if (Stage.current() == null) {
            // The crash reporter gets the engine name, the thread and the thread controller as
            // context for the logged exception.
            Crashlytics.setString("name", stage.engine.name);
            Crashlytics.setString("thread", "" + Thread.currentThread());
            Crashlytics.setString("threadController", "" + wallpaper.threadController);
            Crashlytics.logException(new IllegalStateException("Wallpaper.onPreloadFinish(), Stage.getThreadInstance() is null"));
        }

        Bundle bundle = new Bundle();
        // Full screen is logged as the inverse of status-bar visibility, so a visible status bar
        // logs "false".
        bundle.putString("value", Boolean.toString(!WallpaperSettings.isStatusBarVisible()));
        App.getInstance().analytics.logEvent("wallpaper_full_screen", bundle);
        bundle = new Bundle();
        bundle.putString("value", Boolean.toString(WallpaperSettings.isDarkGlass()));
        App.getInstance().analytics.logEvent("wallpaper_dark_glass", bundle);
        // The update task takes the loading screen's model before that screen is released and
        // disposed below.
        wallpaper.updateTask.screen = wallpaper.loadingScreen.getScreen();
        wallpaper.renderer.display.refresh();
        ScreenModel screen = wallpaper.loadingScreen.getScreen();
        stage.getRenderer().releaseScreen(screen);
        // The loading screen is removed from the preload tasks before it is disposed; both host
        // references are then nulled.
        wallpaper.preloadTasks.remove(wallpaper.loadingScreen);
        wallpaper.loadingScreen.dispose();
        wallpaper.loadingScreen = null;
        wallpaper.preloadTasks = null;
        UiManager uiManager = wallpaper.renderer.getStage().getKeyHandler();
        Skin skin = new WeatherTheme(uiManager);
        uiManager.rootControl = skin;
        WaitScreen screenWait = wallpaper.renderer.waitScreen;
        screenWait.mediumFontStyle = skin.getBodyLayout();
        screenWait.smallFontStyle = skin.getHeaderLayout();
        screenWait.temperatureFontStyle = skin.getFallbackLayout();
        // finishLoading runs last, after the loading screen is gone and the theme and wait-screen
        // fonts are in place.
        wallpaper.finishLoading();
    }
}
