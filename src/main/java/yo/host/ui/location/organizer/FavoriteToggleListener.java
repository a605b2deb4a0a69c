/*
 * Handles favorite toggles from the search view: the home entry goes to onHomeFavoriteClick, while
 * any other entry flips its favorite flag and icon, marks favorites changed and stores the new
 * state.
 */
package yo.host.ui.location.organizer;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class FavoriteToggleListener implements EventListener {
	final LocationOrganizer owner;

	FavoriteToggleListener(LocationOrganizer owner) {
		this.owner = owner;
	}

	@Override
	public void onEvent(Event event) {

		LocationEntry entry = ((LocationSearchView.FavoriteToggleEvent)event).item;
		if (entry.isHome) {
			owner.onHomeFavoriteClick(entry);
		}
		else {
			owner.favoritesChanged = true;
			entry.isFavorite = !entry.isFavorite;
			entry.favoriteIcon = owner.getFavoriteIcon(entry.isFavorite);
			owner.locationManager.setFavoriteLocation(entry.locationId, entry.isFavorite);
		}
	}
}
