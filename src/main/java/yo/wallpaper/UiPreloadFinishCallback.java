package yo.wallpaper;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;
import app2.ThreadSession;

/**
 * Publishes the loaded UI atlas in the GL thread's session, where the theme and the wait screen
 * look it up; it runs before the preload as a whole is told the atlas task has finished.
 */
class UiPreloadFinishCallback implements Task2.TaskFinishListener {
    final Wallpaper.WallpaperHost wallpaper;

    UiPreloadFinishCallback(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onFinish(TaskEvent event) {
        if (event.getTask().isCancelled()) {
            return;
        }
        ThreadSession.current().worker = wallpaper.uiPreloadTask.getAtlas();
        wallpaper.uiPreloadTask.release();
        wallpaper.uiPreloadTask = null;
    }
}
