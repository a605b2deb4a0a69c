package yo.host.ui.location.organizer;

import yo.lib.model.location.LocationUtil;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class InfoLoadFinishListener implements EventListener {
    final LocationOrganizer fragment;


    InfoLoadFinishListener(LocationOrganizer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event event) {
        LocationOrganizer.logDebug(this.fragment, "onInfoLoadFinish", new Object[0]);
        boolean verbose = AppLog.verbose;

        // The error listener is removed first, so a cancelled task also stops reporting errors.
        this.fragment.infoTask.onErrorSignal.remove(this.fragment.errorListener);
        if(this.fragment.infoTask.isCancelled()) {
            this.fragment.infoTask = null;
        } else {
            this.fragment.stopLoading();
            this.fragment.infoTask = null;
            // The id is normalized before it is shown, so later comparisons use one format.
            this.fragment.loadingEntry.id = LocationUtil.normalizeId(this.fragment.loadingEntry.id);
            LocationOrganizer.showLocationInfo(this.fragment, this.fragment.loadingEntry);
        }
    }
}
