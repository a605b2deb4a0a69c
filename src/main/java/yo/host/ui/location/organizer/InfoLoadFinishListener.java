package yo.host.ui.location.organizer;

import yo.lib.model.location.LocationUtil;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class InfoLoadFinishListener implements EventListener {
    final LocationOrganizer organizer;


    InfoLoadFinishListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        LocationOrganizer.logDebug(this.organizer, "onInfoLoadFinish", new Object[0]);
        boolean verbose = AppLog.verbose;

        // The listener is removed before infoTask is nulled, because the task can no longer be
        // reached through the field afterwards.
        this.organizer.infoTask.onErrorSignal.remove(this.organizer.errorListener);
        if(this.organizer.infoTask.isCancelled()) {
            this.organizer.infoTask = null;
        } else {
            this.organizer.stopLoading();
            this.organizer.infoTask = null;
            // The id is normalized before showLocationInfo, so that call sees the normalized form.
            this.organizer.loadingEntry.id = LocationUtil.normalizeId(this.organizer.loadingEntry.id);
            LocationOrganizer.showLocationInfo(this.organizer, this.organizer.loadingEntry);
        }
    }
}
