/*
 * When run, asks the screenshot controller to apply its current shot again.
 */
package app;

/**
 * Tries the current shot again while the previous one is still loading.
 */
class ShotRetryTask implements Runnable {
    ShotRetryTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
        owner.applyCurrentShot();
    }
}
