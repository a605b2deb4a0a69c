/*
 * Logs that loading finished and switches the fragment to stage 1, but only once data preparation
 * has been marked as done.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.radar.util.DebugLog;

class LoadingFinishedListener implements EventListener {
    private final RadarFragment fragment;

    LoadingFinishedListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        DebugLog.verbose(RadarFragment.TAG, "onLoadingFinished");
        // dataPrepared is set by PrepareDataFinishedListener, so an earlier finish event leaves
        // the current stage unchanged.
        if (!fragment.dataPrepared) return;
        fragment.showStage(1);
    }
}
