package yo.host.ui.location.organizer;

import android.view.View;

class ItemMenuClickListener implements View.OnClickListener {
    final LocationSearchView.ItemViewHolder holder;
    final LocationEntry item;


    ItemMenuClickListener(LocationSearchView.ItemViewHolder holder, LocationEntry item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        LocationSearchView.ItemMenuEvent event = new LocationSearchView.ItemMenuEvent();
        // The event refers to the entry bound at construction, not to whatever the row shows when
        // it is clicked.
        event.item = this.item;
        this.holder.view.itemMenuDispatcher.dispatch(event);
    }
}
