package yo.host.ui.location.organizer;

import app.collections.ListUtils;

class FlaggedItemFilter extends ListUtils.ItemPredicate<LocationEntry> {
    final LocationOrganizer owner;


    FlaggedItemFilter(LocationOrganizer owner) {
        this.owner = owner;
    }

    @Override
    protected boolean condition() {
        // Matches entries whose current flag is set.
        return this.item.current;
    }
}
