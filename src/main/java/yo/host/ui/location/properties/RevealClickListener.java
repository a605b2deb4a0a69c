/*
 * Links a retry button to one failed task event of the station list load, using the owner's
 * activity views and the event's task.
 */
package yo.host.ui.location.properties;

import android.view.View;

import app.task.composite.TaskEvent;

/**
 * Retry button of the station list: hides the error, shows the progress and retries the failed
 * download.
 */
class RevealClickListener implements View.OnClickListener {
	final private StationsLoadListener owner;
	final private TaskEvent event;

	RevealClickListener(StationsLoadListener owner, TaskEvent event) {
		this.owner = owner;
		this.event = event;
	}

	@Override
	public void onClick(View view) {
		owner.activity.errorView.setVisibility(View.GONE);
		owner.activity.progressContainer.setVisibility(View.VISIBLE);
		// The views are switched first so the progress is already showing while the download runs
		// again.
		event.getTask().retry(true);
	}
}
