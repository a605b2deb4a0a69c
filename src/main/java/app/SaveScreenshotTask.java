/*
 * Records the path as the controller's pending command, then passes a ScreenshotPermissionCallback
 * to the host's change hook.
 */
package app;

/**
 * Saves the current shot under the given path; the storage permission is asked first.
 */
class SaveScreenshotTask implements Runnable {
    SaveScreenshotTask(ScreenshotController owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    final ScreenshotController owner;
    final String path;

    @Override
    public void run() {
        // Stored first so that the callback finds the path when it runs.
        owner.pendingCommand = path;
        owner.host.onHostChanged(new ScreenshotPermissionCallback(owner));
    }
}
