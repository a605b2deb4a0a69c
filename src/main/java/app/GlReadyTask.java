/*
 * When run, dispatches the controller's create signal with a null payload, unless the controller
 * is disposing.
 */
package app;

/**
 * On the main thread, once the wait screen is gone: the app's content is created and shown.
 */
class GlReadyTask implements Runnable {
    GlReadyTask(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void run() {
        if (owner.disposing) return;
        owner.onCreateSignal.dispatch(null);
    }
}
