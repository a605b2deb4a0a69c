package yo.host.ui.landscape;

import yo.host.ui.landscape.viewmodel.data2.GridPosition;

class ItemUpdateRunnable implements Runnable {
    final LandscapeOrganizerFragment.CategoryViewHolder holder;
    final GridPosition item;

    ItemUpdateRunnable(LandscapeOrganizerFragment.CategoryViewHolder holder, GridPosition item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        LandscapeOrganizerFragment fragment = holder.fragment;
        GridPosition pos = item;
        // GridPosition's width and height are passed as the two scroll coordinates.
        fragment.scrollToItem(pos.width, pos.height);
    }
}
