package yo.host.ui.location.organizer;

import android.view.View;

import app.runtime.event.Event;

class SearchButtonClickListener2 implements View.OnClickListener {
    final LocationSearchView searchView;


    SearchButtonClickListener2(LocationSearchView view) {
        this.searchView = view;
    }

    @Override
    public void onClick(View view) {
        // This dispatches a null event, so listeners must not read the event.
        this.searchView.searchDispatcher.dispatch((Event)null);
    }
}
