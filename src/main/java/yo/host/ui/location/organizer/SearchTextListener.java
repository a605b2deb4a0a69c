/*
 * Picks the default list, local filtering or a remote search for each text change. Every change
 * cancels the pending SearchRunnable and clears pendingQuery, so only the latest long-enough query
 * reaches the handler, either at once or after searchDelay.
 */
package yo.host.ui.location.organizer;

import android.text.TextUtils;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class SearchTextListener implements EventListener {
	final LocationOrganizer owner;

	SearchTextListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {
		String query = ((LocationSearchView.SearchTextEvent)event).text;
		if (!TextUtils.isEmpty(query)) {
			// Only non-empty text is trimmed; query.length() below assumes the event never carries
			// null.
			query = query.trim();
		}
		owner.log("onSearchTextChanged: %s", query);
		owner.pendingQuery = null;
		if (owner.searchRunnable != null) {
			owner.searchRunnable.cancelled = true;
		}
		int minLength = LocationOrganizer.getMinSearchLength(query);

		// If getMinSearchLength returned 3, "ab" would be filtered locally, while "abc" would
		// start a search.
		if (query.length() == 0) {
			owner.showDefaultList();
		}
		else if (query.length() < minLength) {
			owner.hideSearchProgress();
			owner.filterLocally(query);
		}
		else {
			owner.showSearchProgress();
			owner.pendingQuery = query;
			owner.searchRunnable = owner.new SearchRunnable();
			if (owner.searchImmediately) {
				owner.handler.post(owner.searchRunnable);
			}
			else {
				owner.handler.postDelayed(owner.searchRunnable, owner.searchDelay);
			}
		}
	}
}
