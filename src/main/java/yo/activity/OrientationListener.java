/*
 * Rebuilds the observer panel when a configuration change reports a new orientation, storing the
 * latest orientation on the panel. Each event must be a ConfigurationChangeEvent, because the cast
 * throws otherwise. An unchanged orientation, or an adapter that is still null, skips the rebuild.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class OrientationListener implements EventListener {
    final ObserverPanel host;

    OrientationListener(ObserverPanel host) {
        this.host =host;
    }

    @Override
    public void onEvent(Event e) {
        ConfigurationChangeEvent event = (ConfigurationChangeEvent) e;
        int orientation = host.lastOrientation;
        if (orientation != event.configuration.orientation) {
            orientation = event.configuration.orientation;
            host.lastOrientation = orientation;
            if (this.host.adapter != null) {
                this.host.rebuild();
            }
        }
    }
}
