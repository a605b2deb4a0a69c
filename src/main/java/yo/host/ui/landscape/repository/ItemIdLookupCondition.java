/*
 * Predicate matching an item whose title equals the given id; findItemById uses it in its second
 * step, once the category holding the item is known.
 */
package yo.host.ui.landscape.repository;

import app.collections.ListUtils;

import yo.host.ui.landscape.LandscapeItem;

class ItemIdLookupCondition extends ListUtils.ItemPredicate<LandscapeItem> {
    final String itemId;
    final LandscapeViewItemRepository repository;

    ItemIdLookupCondition(LandscapeViewItemRepository landscapeViewItemRepository, String itemId) {
        this.repository = landscapeViewItemRepository;
        this.itemId = itemId;
    }

    @Override
    protected boolean condition() {
        return this.item.title.equals(this.itemId);
    }
}
