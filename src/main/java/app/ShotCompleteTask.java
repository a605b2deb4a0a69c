/*
 * A runnable whose only work is telling the screenshot controller to save its screenshot.
 */
package app;

/**
 * The shot's location, time and landscape are in place: the screenshot is taken.
 */
class ShotCompleteTask implements Runnable {
    ShotCompleteTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
        owner.saveScreenshot();
    }
}
