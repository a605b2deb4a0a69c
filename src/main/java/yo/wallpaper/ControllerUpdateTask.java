package yo.wallpaper;

/**
 * Runs the controller's update on the wallpaper's thread, unless the controller was disposed
 * meanwhile.
 */
class ControllerUpdateTask implements Runnable {
    final WallpaperController controller;

    ControllerUpdateTask(WallpaperController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.disposed) {
            return;
        }
        controller.updateNow();
    }
}
