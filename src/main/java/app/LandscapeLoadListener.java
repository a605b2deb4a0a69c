/*
 * Marks the controller's pending landscape step done once a load finishes, then clears the slot.
 */
package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * The start-up landscape is loaded: the preload's landscape step is done.
 */
class LandscapeLoadListener implements Task2.TaskFinishListener {
    LandscapeLoadListener(MainAppController owner, boolean force) {
        this.owner = owner;
        this.force = force;
    }

    final MainAppController owner;
    final boolean force;

    @Override
    public void onFinish(TaskEvent event) {
        // Because the slot is cleared after done, a second finish sees null and cannot call done
        // twice.
        if (owner.disposing || owner.landscapeTask == null) return;
        owner.landscapeTask.done();
        owner.landscapeTask = null;
    }
}
