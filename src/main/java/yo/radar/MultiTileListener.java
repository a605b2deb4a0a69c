/*
 * Reloads weather through the fragment when an event arrives and the radar holds more than one
 * moment; with zero or one moment nothing happens.
 */
package yo.radar;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class MultiTileListener implements EventListener {
    final private RadarFragment fragment;

    MultiTileListener(RadarFragment f) {
        this.fragment = f;
    }

    @Override
    public void onEvent(Event e) {
        if (fragment.radar.getMoments().size() > 1) fragment.loadWeather();
    }
}
