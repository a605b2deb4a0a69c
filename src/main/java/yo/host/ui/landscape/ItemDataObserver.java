package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.ItemData;

/**
 * Each emitted item is handed to the organizer fragment to request its permission.
 */
class ItemDataObserver implements Observer<ItemData> {
    final LandscapeOrganizerFragment fragment;

    ItemDataObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ItemData value) {
        fragment.requestPermission(value);
    }
}
