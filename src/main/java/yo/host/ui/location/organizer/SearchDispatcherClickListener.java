/*
 * Turns each click on the view it is attached to into one dispatch of the search view's
 * searchDispatcher signal, and does nothing else.
 */
package yo.host.ui.location.organizer;

import android.view.View;

class SearchDispatcherClickListener implements View.OnClickListener {
    final LocationSearchView searchView;


    SearchDispatcherClickListener(LocationSearchView view) {
        this.searchView = view;
    }

    @Override
    public void onClick(View view) {
        // This dispatches a null event, so listeners must not read the event.
        this.searchView.searchDispatcher.dispatch(null);
    }
}
