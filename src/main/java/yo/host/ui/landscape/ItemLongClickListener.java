/*
 * Long-click listener for one landscape item; the view model's onItemLongClick gets the holder's
 * current adapter position and the item, and its result tells Android whether the long click was
 * consumed.
 */
package yo.host.ui.landscape;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final LandscapeOrganizerFragment.ItemViewHolder holder;
    final LandscapeItem item;

    ItemLongClickListener(LandscapeOrganizerFragment.ItemViewHolder holder, LandscapeItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        return holder.fragment.viewModel.onItemLongClick(holder.getAdapterPosition(), item);
    }
}
