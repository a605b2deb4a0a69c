package yo.host.ui.location.organizer;

import app.collections.ListUtils;

class LocationIdFilter extends ListUtils.ItemPredicate<LocationEntry> {
    final LocationOrganizer owner;
    final String id;


    LocationIdFilter(LocationOrganizer owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    protected boolean condition() {
        // This matches entries whose id equals the given id. The id must not be null, or equals
        // throws.
        return this.id.equals(this.item.id);
    }
}
