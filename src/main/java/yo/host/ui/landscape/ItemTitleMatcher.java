/*
 * List predicate over LandscapeCategory that holds when the tested category's groupId equals the
 * stored title string; condition reads the item set by ListUtils.ItemPredicate.
 */
package yo.host.ui.landscape;

import app.collections.ListUtils;

class ItemTitleMatcher extends ListUtils.ItemPredicate<LandscapeCategory> {
    final LandscapeOrganizerFragment.CategoryAdapter adapter;
    final String title;

    ItemTitleMatcher(LandscapeOrganizerFragment.CategoryAdapter adapter, String title) {
        this.adapter = adapter;
        this.title = title;
    }

    @Override
    protected boolean condition() {
        return item.groupId.equals(title);
    }
}
