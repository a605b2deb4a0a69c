/*
 * Predicate that accepts a category when any of its items has a title equal to the string given at
 * construction; findItemById passes the searched item id as that string.
 */
package yo.host.ui.landscape.repository;

import app.collections.ListUtils;

import yo.host.ui.landscape.LandscapeCategory;

class CategoryContainsItemCondition extends ListUtils.ItemPredicate<LandscapeCategory> {
    final String categoryId;
    final LandscapeViewItemRepository repository;

    CategoryContainsItemCondition(LandscapeViewItemRepository landscapeViewItemRepository, String str) {
        this.repository = landscapeViewItemRepository;
        this.categoryId = str;
    }

    @Override
    protected boolean condition() {
        return ListUtils.find(this.item.items, new ItemIdMatchesCategoryCondition(this)) != null;
    }
}
