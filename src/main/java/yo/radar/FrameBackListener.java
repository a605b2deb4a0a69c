package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Moves the radar back one frame.
 */
class FrameBackListener implements EventListener {
    private final RadarFragment fragment;

    FrameBackListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.previousFrame();
    }
}
