/*
 * Forwards a click on the clear button to the search view's clear dispatcher, sending null instead
 * of an event object.
 */
package yo.host.ui.location.organizer;

import android.view.View;

class ClearButtonClickListener implements View.OnClickListener {
    final LocationSearchView searchView;


    ClearButtonClickListener(LocationSearchView view) {
        this.searchView = view;
    }

    @Override
    public void onClick(View view) {
        this.searchView.clearDispatcher.dispatch(null);
    }
}
