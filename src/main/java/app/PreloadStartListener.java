/*
 * When run, calls onHostReady and then marks the controller's init task done.
 */
package app;

/**
 * The host is ready: the app decides its start location and the preload's first step is done.
 */
class PreloadStartListener implements Runnable {
    PreloadStartListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        // Runs before done, so the init step finishes only after this work.
        owner.onHostReady();
        owner.initTask.done();
    }
}
