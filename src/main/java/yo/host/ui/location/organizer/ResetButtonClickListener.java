package yo.host.ui.location.organizer;

import android.view.View;

class ResetButtonClickListener implements View.OnClickListener {
    final LocationSearchView searchView;


    ResetButtonClickListener(LocationSearchView view) {
        this.searchView = view;
    }

    @Override
    public void onClick(View view) {
        // The state is reset and the results cleared before listeners are told, so they see the
        // empty view.
        this.searchView.setState(0);
        this.searchView.clearResults();
        this.searchView.resetDispatcher.dispatch(null);
    }
}
