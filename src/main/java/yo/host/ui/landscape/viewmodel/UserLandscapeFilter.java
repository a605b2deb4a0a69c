/*
 * Keeps only categories whose groupId, read through getItem(), is exactly "user"; a null groupId
 * is rejected because equals runs on the literal.
 */
package yo.host.ui.landscape.viewmodel;

import app.collections.ListUtils;
import yo.host.ui.landscape.LandscapeCategory;

class UserLandscapeFilter extends ListUtils.ItemPredicate<LandscapeCategory> {

    UserLandscapeFilter(LandscapeOrganizerViewModel model) {
        this.model = model;
    }

    @Override
    protected boolean condition() {
        return "user".equals(getItem().groupId);
    }

    final LandscapeOrganizerViewModel model;
}
