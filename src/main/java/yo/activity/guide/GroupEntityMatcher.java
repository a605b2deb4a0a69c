/*
 * List predicate that matches a GroupEntity whose id equals the id of the entity given at
 * construction.
 */
package yo.activity.guide;

import app.collections.ListUtils;
import yo.lib.model.landscape.cache.GroupEntity;

class GroupEntityMatcher extends ListUtils.ItemPredicate<GroupEntity> {
    final GroupEntity entity;

    final NewLandscapeViewModel model;

    GroupEntityMatcher(NewLandscapeViewModel model, GroupEntity entity) {
        this.model = model;
        this.entity = entity;
    }

    @Override
    protected boolean condition() {
        // item is the candidate supplied by the ItemPredicate base for each test.
        return item.id == this.entity.id;
    }
}
