package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Starts the radar playback, which advances one frame at a time, when this event fires.
 */
class FrameForwardRefreshListener implements EventListener {
    private final RadarFragment fragment;

    FrameForwardRefreshListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.play();
    }
}
