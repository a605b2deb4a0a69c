/*
 * Reacts to the end of a landscape import by handing the apply step to the app's main handler; the
 * force and transition flags are kept here for ApplyImportedRunnable to read.
 */
package app;

import app.runtime.App;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;

/**
 * A landscape given by content uri is imported: the imported landscape is applied.
 */
class ImportDoneListener implements EventListener {
    ImportDoneListener(MainAppController owner, LandscapeImportTask task, boolean force, boolean useTransition) {
        this.owner = owner;
        this.task = task;
        this.force = force;
        this.useTransition = useTransition;
    }

    final MainAppController owner;
    final LandscapeImportTask task;
    final boolean force;
    final boolean useTransition;

    @Override
    public void onEvent(Event event) {
        // Cancelled or failed imports apply nothing, and nothing is posted while the controller is
        // disposing.
        if (owner.disposing || task.isCancelled() || task.getError() != null) return;
        App.getInstance().getHandler().post(new ApplyImportedRunnable(this));
    }
}
