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
        holder.fragment.scrollToItem(item.category, item.item);
    }
}
