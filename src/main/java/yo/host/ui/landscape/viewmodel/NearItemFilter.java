/*
 * Accepts a category only when its groupId equals "near"; calling equals on the literal makes a
 * null groupId simply fail rather than throw.
 */
package yo.host.ui.landscape.viewmodel;

import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeCategory;

class NearItemFilter extends ListUtils.ItemPredicate<LandscapeCategory> {

    NearItemFilter(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    protected boolean condition() {
        return "near".equals(item.groupId);
    }

    final LandscapeOrganizerViewModel model;
}
