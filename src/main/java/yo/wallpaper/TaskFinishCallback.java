/*
 * When a task finishes, marks the host's render task done and then clears the host's reference to
 * it.
 */
package yo.wallpaper;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class TaskFinishCallback implements Task2.TaskFinishListener {
    final Wallpaper.WallpaperHost wallpaper;

    TaskFinishCallback(Wallpaper.WallpaperHost wallpaper) {
        this.wallpaper = wallpaper;
    }

    @Override
    public void onFinish(TaskEvent e) {
        wallpaper.renderTask.done();
        wallpaper.renderTask = null;
    }
}
