/*
 * Logs a click on one landscape item, then passes the holder's current adapter position and the
 * item to the view model's onItemClick.
 */
package yo.host.ui.landscape;

import android.view.View;

import app.runtime.AppLog;

class ItemClickListener implements View.OnClickListener {
    final LandscapeOrganizerFragment.ItemViewHolder holder;
    final LandscapeItem item;

    ItemClickListener(LandscapeOrganizerFragment.ItemViewHolder holder, LandscapeItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AppLog.infoFormat("LandscapeOrganizerFragment", "onItemClick %s -> %d", item.id, holder.getAdapterPosition());
        // Clicks that arrive while the fragment is not visible are logged but not forwarded.
        if (!holder.fragment.isVisible()) return;
        holder.fragment.viewModel.onItemClick(holder.getAdapterPosition(), item);
    }

}
