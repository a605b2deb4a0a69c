/*
 * Logs the start of loading and switches the fragment to stage 3 for every loading-started event
 * it receives.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.radar.util.DebugLog;

class LoadingStartedListener implements EventListener {
    private final RadarFragment fragment;

    LoadingStartedListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        DebugLog.verbose(RadarFragment.TAG, "onLoadingStarted");
        fragment.showStage(3);
    }
}
