package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;

/**
 * An imported landscape is unpacked: it becomes the location's landscape.
 */
class ImportFinishListener implements EventListener {
    ImportFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        LandscapeImportTask task = (LandscapeImportTask) ((TaskEvent) event).getTask();
        owner.landscapeImportTask = null;
        if (owner.disposing || task.isCancelled() || task.getError() != null) return;
        owner.setLandscape(task.getResultUri().toString(), true);
    }
}
