/*
 * Accepts a category only when getItem().groupId equals "user"; comparing from the literal makes a
 * null groupId fail the test instead of throwing.
 */
package yo.host.ui.landscape.viewmodel;

import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeCategory;

class UserItemFilter extends ListUtils.ItemPredicate<LandscapeCategory> {

    UserItemFilter(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    protected boolean condition() {
        return "user".equals(getItem().groupId);
    }

    final LandscapeOrganizerViewModel model;
}
