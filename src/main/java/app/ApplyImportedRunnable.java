/*
 * Wraps an import listener and reads all of its inputs from that listener when run.
 */
package app;

/**
 * On the main thread: applies the landscape an import produced.
 */
class ApplyImportedRunnable implements Runnable {
    ApplyImportedRunnable(ImportDoneListener listener) {
        this.listener = listener;
    }

    final ImportDoneListener listener;

    @Override
    public void run() {
        if (listener.owner.disposing) return;
        // The task's result uri becomes the landscape id as a string; the last argument is always
        // false here.
        listener.owner.applyLandscape(listener.task.getResultUri().toString(), listener.force, listener.useTransition, false);
    }
}
