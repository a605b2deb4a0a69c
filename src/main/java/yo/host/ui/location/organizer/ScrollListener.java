/*
 * Hides the search view's soft keyboard once the user starts dragging the list.
 */
package yo.host.ui.location.organizer;

import android.support.v7.widget.RecyclerView;

/**
 * Hide keyboard on scroll by touch
 */
class ScrollListener extends RecyclerView.OnScrollListener {
	final LocationSearchView searchView;

	ScrollListener(LocationSearchView searchView) {
		this.searchView = searchView;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
			case RecyclerView.SCROLL_STATE_DRAGGING: {
				// Only the dragging state acts, and the hide is skipped when the keyboard is
				// already recorded as hidden.
				if (!searchView.isKeyboardVisible) {
					return;
				}
				searchView.hideKeyboard(true);
			} break;
		}
	}
}
