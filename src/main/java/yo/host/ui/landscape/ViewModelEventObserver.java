/*
 * Observer that passes each emitted LandscapeOptions to the organizer fragment's
 * setTopSectionVisible and keeps no state besides the fragment.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data.LandscapeOptions;

class ViewModelEventObserver implements Observer<LandscapeOptions> {
    final LandscapeOrganizerFragment fragment;

    ViewModelEventObserver(final LandscapeOrganizerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged(LandscapeOptions options) {
        fragment.setTopSectionVisible(options);
    }
}
