package yo.host.ui.location.organizer;

import android.view.View;

class LocationButtonClickListener implements View.OnClickListener {
    final LocationSearchView.ItemViewHolder holder;


    LocationButtonClickListener(LocationSearchView.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // This dispatches a null event, so listeners must not read the event.
        this.holder.view.locationButtonDispatcher.dispatch(null);
    }
}
