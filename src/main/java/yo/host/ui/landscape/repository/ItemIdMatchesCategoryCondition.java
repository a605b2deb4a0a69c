/*
 * Inner predicate for CategoryContainsItemCondition: it matches an item whose title equals that
 * outer predicate's stored string, so the outer search can test each category's items.
 */
package yo.host.ui.landscape.repository;

import app.collections.ListUtils;

import yo.host.ui.landscape.LandscapeItem;

class ItemIdMatchesCategoryCondition extends ListUtils.ItemPredicate<LandscapeItem> {
    final CategoryContainsItemCondition category;

    ItemIdMatchesCategoryCondition(CategoryContainsItemCondition categoryContainsItemCondition) {
        this.category = categoryContainsItemCondition;
    }

    @Override
    protected boolean condition() {
        return this.item.title.equals(this.category.categoryId);
    }
}
