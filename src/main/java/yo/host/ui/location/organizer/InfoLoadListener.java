package yo.host.ui.location.organizer;

import android.view.View;

import yo.lib.model.location.LocationInfo;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

class InfoLoadListener implements EventListener {
    final LocationSearchActivity activity;


    InfoLoadListener(LocationSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent taskEvent = (TaskEvent)event;
        this.activity.progressContainer.setVisibility(View.GONE);
        // The info is read before the checks but is used only on success.
        LocationInfo info = this.activity.infoDownloadTask.getInfo();
        if(this.activity.infoDownloadTask.isCancelled()) {
            this.activity.infoDownloadTask.onFinishSignal.remove(this);
            this.activity.infoDownloadTask = null;
        } else if(this.activity.infoDownloadTask.getError() != null) {
            taskEvent.consume();
            this.activity.errorView.setVisibility(View.VISIBLE);
            // The consumed event is handed to the retry listener, which resolves it on click.
            this.activity.retryButton.setOnClickListener(new InfoErrorRetryClickListener(this, taskEvent));
        } else {
            this.activity.showSearchContent();
            this.activity.infoDownloadTask.onFinishSignal.remove(this);
            this.activity.infoDownloadTask = null;
            // A name carried by the activity replaces the downloaded one and is applied before the
            // activity finishes with this info.
            if(this.activity.locationName != null) {
                info.setName(this.activity.locationName);
                info.apply();
            }

            this.activity.finishWithLocation(this.activity.locationId, info);
        }
    }
}
