/*
 * Holds a landscape id until run, then loads it through the controller with false as the second
 * argument, unless the controller is disposing.
 */
package app;

/**
 * On the GL thread: loads the start-up landscape.
 */
class StartupLandscapeLoadTask implements Runnable {
    StartupLandscapeLoadTask(MainAppController owner, String landscapeId) {
        this.owner = owner;
        this.landscapeId = landscapeId;
    }

    final MainAppController owner;
    final String landscapeId;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.loadLandscape(landscapeId, false);
    }
}
