package yo.host.ui.location.organizer;

import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final LocationSearchView searchView;


    SearchFocusChangeListener(LocationSearchView view) {
        this.searchView = view;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(!this.searchView.suppressFocus) {
            // Gaining focus while searchFocused is already true also takes the deactivate branch.
            if(hasFocus && !this.searchView.searchFocused) {
                this.searchView.openSearch();
            } else {
                LocationSearchView.setSearchActive(this.searchView, false);
            }
        }
    }
}
