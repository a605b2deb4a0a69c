/*
 * Asks the input method manager to show the soft keyboard for the search field, then records it as
 * visible on the search view.
 */
package yo.host.ui.location.organizer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
	final LocationSearchView searchView;

	ShowKeyboardRunnable(LocationSearchView searchView) {
		this.searchView = searchView;
	}

	@Override
	public void run() {
		((InputMethodManager)searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchView.searchEditText, InputMethodManager.SHOW_IMPLICIT);
		searchView.isKeyboardVisible = true;
	}
}
