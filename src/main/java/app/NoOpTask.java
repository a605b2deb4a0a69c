/*
 * Runnable whose run does nothing; the stored owner is never read.
 */
package app;

class NoOpTask implements Runnable {
    NoOpTask(ScreenshotController owner) {
        this.owner = owner;
    }

    final ScreenshotController owner;

    @Override
    public void run() {
    }
}
