/*
 * Runnable that starts the screenshot controller's capture-and-save step when executed.
 */
package app;

class InitTask implements Runnable {
    InitTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
        owner.captureAndSave();
    }
}
