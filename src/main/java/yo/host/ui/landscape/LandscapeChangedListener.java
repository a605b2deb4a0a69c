/*
 * Listens for a landscapes-changed event and tells the organizer's view model about it; the event
 * object itself is ignored.
 */
package yo.host.ui.landscape;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class LandscapeChangedListener implements EventListener {
    final LandscapeOrganizerFragment fragment;

    LandscapeChangedListener(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(Event e) {
        fragment.viewModel.onLandscapesChanged();
    }
}
