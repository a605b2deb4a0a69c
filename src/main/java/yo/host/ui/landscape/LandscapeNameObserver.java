/*
 * Forwards each LandscapeName emitted by the view model to the organizer fragment so it can update
 * the matching category's state.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data.LandscapeName;

class LandscapeNameObserver implements Observer<LandscapeName> {
    final LandscapeOrganizerFragment fragment;

    LandscapeNameObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(LandscapeName value) {
        fragment.updateCategoryState(value);
    }
}
