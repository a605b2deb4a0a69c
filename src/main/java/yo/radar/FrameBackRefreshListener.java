package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Stops the radar playback when this event fires.
 */
class FrameBackRefreshListener implements EventListener {
    private final RadarFragment fragment;

    FrameBackRefreshListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.stop();
    }
}
