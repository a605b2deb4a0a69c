package yo.host.ui.location.organizer;

import android.view.View;

class ItemSelectClickListener implements View.OnClickListener {
    final LocationSearchView.ItemViewHolder holder;
    final LocationEntry item;


    ItemSelectClickListener(LocationSearchView.ItemViewHolder holder, LocationEntry item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The click carries the entry captured when the listener was made, not the row's current
        // item.
        LocationSearchView.ItemSelectEvent event = new LocationSearchView.ItemSelectEvent();
        event.item = this.item;
        this.holder.view.itemSelectDispatcher.dispatch(event);
    }
}
