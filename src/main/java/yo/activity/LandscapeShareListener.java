/*
 * Finishes a downloadable-landscape share once its archive task ends. The progress dialog is
 * always dismissed, and the archive goes to the share sheet only when the task produced a file.
 */
package yo.activity;

import java.io.File;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.locale.RsLocale;
import app.task.composite.ResultTask;
import yo.lib.yogl.stage.landscape.LandscapeInfo;

class LandscapeShareListener implements EventListener {
    final ShareController controller;
    final ResultTask task;
    final LandscapeInfo info;

    LandscapeShareListener(ShareController controller, ResultTask task, LandscapeInfo info) {
        this.controller = controller;
        this.task = task;
        this.info = info;
    }

    @Override
    public void onEvent(Event event) {
        boolean hasResult;
        if (this.task.getResult() != null) {
            hasResult = true;
        } else {
            hasResult = false;
        }

        // Runs before the result check so that a failed archive still closes the dialog and clears
        // the sharing state.
        this.controller.finishSharing(false);
        if (!hasResult) {
            return;
        }

        String name = this.info.getManifest().getName();
        // Generated names that start with "landscape_" are left out of the subject, giving
        // "YoWindow Weather | Landscape" rather than one with the name appended.
        if (name != null && name.startsWith("landscape_")) {
            name = null;
        }

        String subject = RsLocale.translate("YoWindow Weather") + " | " + RsLocale.translate("Landscape");
        if (name != null) {
            subject = subject + " | " + name;
        }
        controller.shareLandscapeFile(subject, (File) this.task.getResult());
    }
}
