/*
 * Passes each TopSectionState from the view model to the organizer fragment, which sets the top
 * section's visibility from it.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.model.TopSectionState;

class TopSectionVisibilityObserver implements Observer<TopSectionState> {
    final LandscapeOrganizerFragment fragment;

    TopSectionVisibilityObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(TopSectionState options) {
        fragment.setTopSectionVisible(options);
    }
}
