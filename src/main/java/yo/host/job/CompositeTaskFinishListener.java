/*
 * Ends a geolocation download job once its composite weather task finishes. It asks the scheduler
 * for a reschedule only when the owner's location download task recorded an error.
 */
package yo.host.job;

import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class CompositeTaskFinishListener implements Task2.TaskFinishListener {
	final GeoLocationTaskFinishListener owner;

	CompositeTaskFinishListener(GeoLocationTaskFinishListener taskFinishListener) {
		this.owner = taskFinishListener;
	}

	@Override
	public void onFinish(TaskEvent e) {
		// This reads the error of the location download task held by the owner, not the composite
		// task carried by e, so weather loads that fail do not trigger a reschedule.
		boolean needsReschedule = this.owner.task.getError() != null;
		this.owner.service.finishJob(this.owner.jobId, needsReschedule);
	}
}
