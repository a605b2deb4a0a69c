/*
 * Predicate matching a GroupEntity whose integer groupId equals the value given at construction,
 * used in ListUtils searches on behalf of the showcase repository.
 */
package yo.host.ui.landscape.repository;

import app.collections.ListUtils;
import yo.lib.model.landscape.cache.GroupEntity;

class GroupEntityIdCondition extends ListUtils.ItemPredicate<GroupEntity> {
    final int groupId;
    final ShowcaseItemRepository repository;

    GroupEntityIdCondition(ShowcaseItemRepository showcaseItemRepository, int i) {
        this.repository = showcaseItemRepository;
        this.groupId = i;
    }

    @Override
    protected boolean condition() {
        return this.item.groupId == this.groupId;
    }
}
