/*
 * Predicate matching items whose visible flag is set; CategoryReloadTask uses it to find the item
 * it flags again after reloading.
 */
package yo.host.ui.landscape.repository;

import app.collections.ListUtils;

import yo.host.ui.landscape.LandscapeItem;

class FlaggedItemCondition extends ListUtils.ItemPredicate<LandscapeItem> {
    final CategoryReloadTask task;

    FlaggedItemCondition(CategoryReloadTask categoryReloadTask) {
        this.task = categoryReloadTask;
    }

    @Override
    protected boolean condition() {
        return this.item.visible;
    }
}
