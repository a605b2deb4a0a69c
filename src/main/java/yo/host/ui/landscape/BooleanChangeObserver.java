/*
 * Observer that ignores the emitted Boolean's value and makes the organizer fragment reload its
 * categories on every change.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

class BooleanChangeObserver implements Observer<Boolean> {
    final LandscapeOrganizerFragment fragment;

    BooleanChangeObserver(final LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Boolean value) {
        fragment.reloadCategories();
    }
}
