/*
 * Predicate over landscape items that accepts exactly those with hidden set, so filtering keeps
 * hidden items.
 */
package yo.host.ui.landscape.viewmodel;

import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeItem;

class VisibilityFilter extends ListUtils.ItemPredicate<LandscapeItem> {

    VisibilityFilter(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    protected boolean condition() {
        return item.hidden;
    }

    final LandscapeOrganizerViewModel model;
}
