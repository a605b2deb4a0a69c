/*
 * Dialog click listener bound to one list entry: it hands that entry and the clicked row index to
 * LocationOrganizer.onItemMenuChoice, where 0 opens the properties and any other index removes the
 * recent.
 */
package yo.host.ui.location.organizer;

import android.content.DialogInterface;

/**
 * Passes the chosen item menu line to the organizer.
 */
class ItemMenuChoiceListener implements DialogInterface.OnClickListener {
	final LocationOrganizer owner;
	final LocationEntry entry;

	ItemMenuChoiceListener(LocationOrganizer owner, LocationEntry entry) {
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.onItemMenuChoice(entry, which);
	}
}
