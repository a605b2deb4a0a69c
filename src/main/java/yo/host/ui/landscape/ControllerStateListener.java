/*
 * Drops the fragment's progress when the event arrives.
 */
package yo.host.ui.landscape;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * The thumbnail loader finished its queue: the progress is no longer needed.
 */
class ControllerStateListener implements EventListener {
    final LandscapeOrganizerFragment fragment;

    ControllerStateListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event e) {
        // The event can arrive when the fragment has no view, and then there is no progress to
        // hide.
        if (fragment.getView() != null) {
            fragment.hideProgress();
        }
    }
}
