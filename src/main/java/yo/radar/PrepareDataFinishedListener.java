/*
 * Handles completion of the data-preparation queue. It reads the queue's outcome and clears the
 * fragment's reference to the queue. It stops on cancellation, failure or a destroyed fragment.
 * Otherwise it marks the data as prepared and shows stage 1. If the event's task succeeded, it
 * refreshes the weather cells and the timeline and animates the bottom section in.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;
import yo.radar.util.DebugLog;

class PrepareDataFinishedListener implements EventListener {
    private final RadarFragment fragment;

    PrepareDataFinishedListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        boolean success = !fragment.loadQueue.isCancelled() && fragment.loadQueue.isSuccess();

        // The reference is cleared before the early returns, so it is dropped whether or not
        // preparation succeeded.
        fragment.loadQueue = null;

        DebugLog.debug(RadarFragment.TAG, "preparing data finished: success=%b", success);
        if (!success) {
            return;
        }
        if (fragment.isDestroyed) return;

        fragment.dataPrepared = true;
        fragment.showStage(1);
        if (((TaskEvent) e).getTask().isSuccess()) {
            fragment.updateWeatherCells();
            fragment.updateTimeline();
            fragment.animateBottomSectionIn();
        } else {
            DebugLog.error(RadarFragment.TAG, "error loading weather");
        }
    }
}
