/*
 * Turns a search-button click into a dispatch of the search view's onSearchButtonClick event, with
 * a null event.
 */
package yo.host.ui.location.organizer;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
	final LocationSearchView searchView;

	SearchButtonClickListener(LocationSearchView searchView) {
		this.searchView = searchView;
	}

	@Override
	public void onClick(View v) {
		searchView.onSearchButtonClick.dispatch(null);
	}
}
