/*
 * Observer that hands each emitted LandscapeEntry unchanged to the organizer fragment's
 * updateItemState; it holds only the fragment reference.
 */
package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data.LandscapeEntry;

class ItemEventObserver implements Observer<LandscapeEntry> {
    final LandscapeOrganizerFragment fragment;

    ItemEventObserver(final LandscapeOrganizerFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged(LandscapeEntry data) {
        fragment.updateItemState(data);
    }
}
