/*
 * Main-thread step after the landscape preview: unless the controller is disposing, marks the
 * landscape task done and clears the reference.
 */
package app;

class FinishPendingTask implements Runnable {
    FinishPendingTask(LandscapePreviewCallback owner) {
        this.owner = owner;
    }

    final LandscapePreviewCallback owner;

    @Override
    public void run() {
        if (owner.owner.disposing) return;
        owner.owner.landscapeTask.done();
        owner.owner.landscapeTask = null;
    }

}
