/*
 * Used as a list predicate: it keeps the LocationInfo whose id, once passed through
 * LocationUtil.normalizeId, equals the stored id.
 */
package yo.host.startup;

import app.collections.ListUtils;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationUtil;

/**
 * Matches a location info whose normalized id equals the given one.
 */
class LocationIdFilter extends ListUtils.ItemPredicate<LocationInfo> {
	final OptionsLoader owner;
	final String id;

	LocationIdFilter(OptionsLoader owner, String id) {
		this.owner = owner;
		this.id = id;
	}

	@Override
	protected boolean condition() {
		// Only the item's id is normalized here, so id must already be in normalized form, and it
		// must not be null.
		return id.equals(LocationUtil.normalizeId(item.getId()));
	}
}
