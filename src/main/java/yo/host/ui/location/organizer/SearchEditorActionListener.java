package yo.host.ui.location.organizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final LocationSearchView searchView;


    SearchEditorActionListener(LocationSearchView view) {
        this.searchView = view;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // The text is trimmed and null becomes "".
        // Returning true keeps the keyboard from acting further.
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            LocationSearchView.SearchTextEvent searchEvent = new LocationSearchView.SearchTextEvent();
            searchEvent.text = this.searchView.searchEditText.getText() == null?"":this.searchView.searchEditText.getText().toString().trim();
            // Whitespace-only input is sent as an empty string, and no minimum length is checked
            // here.
            this.searchView.queryDispatcher.dispatch(searchEvent);
            return true;
        } else {
            return false;
        }
    }
}
