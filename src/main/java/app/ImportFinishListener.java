/*
 * Chooses the start-up landscape after the import ends and posts its loading to the GL thread.
 */
package app;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.host.AppHost;
import yo.lib.model.location.LocationInfo;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;

/**
 * The landscape file given at start is imported (it joins the imported landscapes): it becomes
 * the location's landscape and loads as the start-up landscape; when the import failed, the
 * location's own landscape loads.
 */
class ImportFinishListener implements EventListener {
    ImportFinishListener(MainAppController owner) {
        this.owner = owner;
    }

    final MainAppController owner;

    @Override
    public void onEvent(Event event) {
        LandscapeImportTask task = (LandscapeImportTask) ((TaskEvent) event).getTask();
        // Cleared before the early return, so the slot is free even after a cancel or while
        // disposing.
        owner.landscapeImportTask = null;
        if (owner.disposing || task.isCancelled()) return;
        // This fallback id comes from the model and is kept when the import reports an error.
        String landscapeId = AppHost.getInstance().getModel().findLandscapeIdForLocationId(owner.locationId);
        if (task.getError() == null) {
            // On success the result uri replaces it and is also saved into the location's city
            // info.
            landscapeId = task.getResultUri().toString();
            LocationInfo info = owner.getLocationHolder().getLocation().resolveCityInfo();
            info.setLandscapeId(landscapeId);
            info.apply();
        }
        owner.glThread.post(new StartupLandscapeLoadTask(owner, landscapeId));
    }
}
