/*
 * Applies a requested moment and then a location or landscape. The shared moment is set from
 * localDay, else from localTime, else to live. After that, either the location given by resolvedId
 * is selected, or the landscape at contentUri is previewed. Content-scheme URIs go to the
 * landscape import; any other URI is run directly as a preview select task.
 */
package yo.activity;

import android.net.Uri;

import app.runtime.App;
import rs.lib.time.Moment;
import rs.lib.util.GeneralUtils;

import yo.lib.yogl.stage.YoStage;
import yo.lib.yogl.stage.YoStageLandscapeSelectTask;

class ApplySelectionRunnable implements Runnable {
    final MainFragment activity;
    final long localDay;
    final long localTime;
    final String resolvedId;
    final String contentUri;

    ApplySelectionRunnable(MainFragment activity, long localDay, long localTime, String resolvedId, String contentUri) {
        this.activity = activity;
        this.localDay = localDay;
        this.localTime = localTime;
        this.resolvedId = resolvedId;
        this.contentUri = contentUri;
    }

    @Override
    public void run() {
        YoStage stage;
        MainFragment activity = this.activity;
        // Nothing happens once the fragment reports isLoaded(); PostLoadRunnable makes the same
        // check.
        if (activity.isLoaded()) {
            return;
        }
        Moment moment = activity.glController.getLocationHolder().getMomentModel().moment;
        // Zero means unset, so the day takes precedence over the time: localDay 0 with localTime
        // 5000 sets the time, and both 0 go live.
        if (this.localDay != 0) {
            moment.setLocalDay(this.localDay);
        } else if (this.localTime != 0) {
            moment.setLocalTimeMs(this.localTime);
        } else {
            moment.setLive();
        }
        moment.apply();
        if (this.resolvedId != null) {
            // Selecting the location that is already active is skipped, so only the moment change
            // applies.
            if (GeneralUtils.equalsNullSafe(this.activity.glController.getLocationHolder().getLocation().getResolvedId(), this.resolvedId)) {
                return;
            }
            // PostLoadRunnable is queued on the app executor before the atomic select is
            // requested.
            App.getInstance().executor.execute(new PostLoadRunnable(this));
            this.activity.glController.atomicSelectLocation(this.resolvedId, true);
        } else if (this.contentUri != null) {
            Uri uri = Uri.parse(this.contentUri);
            if ("content".equals(uri.getScheme())) {
                // True is passed as the append argument.
                MainFragment.dispatchLandscapeImport(activity, uri, true);
                return;
            }
            stage = activity.glController.getStageHolder().debugView.yoStage;
            YoStageLandscapeSelectTask task = new YoStageLandscapeSelectTask(stage, this.contentUri);
            task.preview = true;
            this.activity.glController.getLandscapeManager().getTaskRunner().run(task, true);
        }
    }
}
