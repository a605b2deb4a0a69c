/*
 * Event listener that calls stop on the fragment's radar whenever any event arrives. The event
 * object itself is never read.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Stops the radar playback.
 */
class FrameBackListener implements EventListener {
    private final RadarFragment fragment;

    FrameBackListener(RadarFragment f) {
        fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        fragment.radar.stop();
    }
}
