/*
 * Observer that passes each emitted ToggleState to the organizer fragment's updateActionMode and
 * keeps no state of its own.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.ToggleState;

class ListStateObserver implements Observer<ToggleState> {
    final LandscapeOrganizerFragment fragment;

    ListStateObserver(final LandscapeOrganizerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ToggleState state) {
        fragment.updateActionMode(state);
    }
}
