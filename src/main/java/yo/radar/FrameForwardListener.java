package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Starts the radar playback, which advances one frame at a time.
 */
class FrameForwardListener implements EventListener {
    private final RadarFragment fragment;

    FrameForwardListener(RadarFragment f) {
        fragment= f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.play();
    }
}
