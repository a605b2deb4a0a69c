/*
 * Handles the end of a landscape import. On success it previews the imported landscape by running
 * a select task on the result URI, passing the append flag to the task runner. Errors are logged
 * and cancellations ignored, and neither one selects anything.
 */
package yo.activity;

import android.net.Uri;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.YoStageLandscapeSelectTask;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;

class LandscapeImportListener implements EventListener {
    final MainFragment activity;
    final LandscapeImportTask task;
    final YoStage stage;
    final boolean append;

    LandscapeImportListener(MainFragment activity, LandscapeImportTask task, YoStage stage, boolean append) {
        this.activity = activity;
        this.task = task;
        this.stage = stage;
        this.append = append;
    }

    @Override
    public void onEvent(Event event) {
        LandscapeImportTask task = this.task;
        // The error check comes first, so a task that both failed and was cancelled is logged as
        // an error.
        if (task.getError() != null) {
            AppLog.error("landscape import error");
            return;
        }
        if (task.isCancelled()) {
            return;
        }
        Uri imported = task.getResultUri();
        YoStageLandscapeSelectTask selectTask = new YoStageLandscapeSelectTask(this.stage, imported.toString());
        selectTask.preview = true;
        this.activity.glController.getLandscapeManager().getTaskRunner().run(selectTask, this.append);
    }
}
