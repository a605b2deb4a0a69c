/*
 * Runnable that, when run, asks the holder's fragment to scroll to the stored GridPosition's
 * category and item, so the scroll can be posted to happen later.
 */
package yo.host.ui.landscape;

import yo.host.ui.landscape.viewmodel.data2.GridPosition;

class ItemUpdateRunnable implements Runnable {
    final LandscapeOrganizerFragment.CategoryViewHolder holder;
    final GridPosition position;

    ItemUpdateRunnable(LandscapeOrganizerFragment.CategoryViewHolder holder, GridPosition position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        holder.fragment.scrollToItem(position.category, position.item);
    }
}
