/*
 * On each event, reads the current progress of the timeline's inner seek bar and shows the time
 * badge for that progress value.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SeekProgressListener implements EventListener {
    private final RadarFragment fragment;

    SeekProgressListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.showTimeBadge(fragment.timeControlBar.getSeekBar().getSeekBar().getProgress());
    }
}
