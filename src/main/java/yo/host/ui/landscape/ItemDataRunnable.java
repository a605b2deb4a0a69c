package yo.host.ui.landscape;

import yo.host.ui.landscape.viewmodel.data2.ItemData;

/**
 * Deferred call that passes the item's request code to the view model.
 */
class ItemDataRunnable implements Runnable {
    final LandscapeOrganizerFragment fragment;
    final ItemData item;

    ItemDataRunnable(LandscapeOrganizerFragment landscapeOrganizerFragment, ItemData item) {
        fragment = landscapeOrganizerFragment;
        this.item = item;
    }

    @Override
    public void run() {
        fragment.viewModel.onPermissionGranted(item.requestCode);
    }
}
