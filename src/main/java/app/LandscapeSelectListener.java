/*
 * Clears the controller's landscape-select slot when a select task finishes.
 */
package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * A landscape selection finished: the slot is free for the next one.
 */
class LandscapeSelectListener implements Task2.TaskFinishListener {
    LandscapeSelectListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(TaskEvent event) {
        // The comparison is by identity, so a finish from an older task does not clear a newer one
        // already stored.
        if (owner.landscapeSelectTask == event.getTask()) {
            owner.landscapeSelectTask = null;
        }
    }
}
