package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Moves the radar back one frame when this event fires.
 */
class FrameBackRefreshListener implements EventListener {
    private final RadarFragment fragment;

    FrameBackRefreshListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.previousFrame();
    }
}
