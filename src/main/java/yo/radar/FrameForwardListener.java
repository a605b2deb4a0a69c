package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Advances the radar by one frame.
 */
class FrameForwardListener implements EventListener {
    private final RadarFragment fragment;

    FrameForwardListener(RadarFragment f) {
        fragment= f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.nextFrame();
    }
}
