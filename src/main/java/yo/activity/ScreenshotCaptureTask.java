/*
 * Hands screenshot sharing to ShareController.shareScreenshot on whichever thread this task is
 * posted to.
 */
package yo.activity;

/**
 * On the GL thread: reads the frame to share.
 */
class ScreenshotCaptureTask implements Runnable {
    final ShareController controller;

    ScreenshotCaptureTask(ShareController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.shareScreenshot();
    }
}
