package yo.host.ui.landscape;

import android.arch.lifecycle.Observer;

import yo.host.ui.landscape.viewmodel.data2.ItemData;

/**
 * Each emitted item is handed to the organizer fragment to show its category picker.
 */
class ItemDataObserver implements Observer<ItemData> {
    final LandscapeOrganizerFragment fragment;

    ItemDataObserver(LandscapeOrganizerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(ItemData value) {
        fragment.showCategoryPicker(value);
    }
}
