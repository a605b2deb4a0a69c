package yo.host.ui.location.organizer;

import android.view.View;

class ItemActionClickListener implements View.OnClickListener {
    final LocationSearchView.ItemViewHolder holder;
    final LocationEntry item;


    ItemActionClickListener(LocationSearchView.ItemViewHolder holder, LocationEntry item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        LocationSearchView.FavoriteToggleEvent event = new LocationSearchView.FavoriteToggleEvent();
        // The entry is fixed when the listener is built, so a row rebound to another entry needs a
        // new listener.
        event.item = this.item;
        this.holder.view.favoriteDispatcher.dispatch(event);
    }
}
