/*
 * Frees the controller's location-select slot when a select task finishes.
 */
package app;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

/**
 * A location switch finished: the slot is free for the next one.
 */
class LocationSelectFinishListener implements Task2.TaskFinishListener {
    LocationSelectFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onFinish(TaskEvent event) {
        // This identity check means a finish from a task that was already replaced leaves the
        // newer task in the slot.
        if (owner.locationSelectTask == event.getTask()) {
            owner.locationSelectTask = null;
        }
    }
}
