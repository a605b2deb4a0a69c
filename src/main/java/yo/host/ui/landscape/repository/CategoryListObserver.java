/*
 * Merges showcase categories into the repository's published category list once a showcase load
 * settles. Loading states are ignored, and an error counts as an empty list, so nothing is added.
 * New categories are appended after the existing ones and registered by group id.
 */
package yo.host.ui.landscape.repository;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import yo.host.ui.landscape.LandscapeCategory;

class CategoryListObserver implements Observer<Resource<List<LandscapeCategory>>> {
    final LandscapeViewItemRepository repository;

    CategoryListObserver(LandscapeViewItemRepository landscapeViewItemRepository) {
        this.repository = landscapeViewItemRepository;
    }

    @Override
    public void onChanged(@Nullable Resource<List<LandscapeCategory>> res) {
        if (!res.isLoading()) {
            List<LandscapeCategory> list = res.getData();
            if (res.isError()) {
                list = Collections.emptyList();
            }
            // Merging only happens once loadItems has published a list; before that, the update is
            // dropped, and loadItems reads the showcase data itself.
            if (this.repository.categoriesLiveData.getValue() != null) {
                List<LandscapeCategory> categories = new ArrayList(this.repository.categoriesLiveData.getValue());
                for (int i = 0; i < list.size(); i++) {
                    LandscapeCategory category = list.get(i);
                    // Skips group ids already registered and categories without items, so repeated
                    // emissions add no duplicates.
                    if (!this.repository.categoriesById.containsKey(category.groupId) && !category.items.isEmpty()) {
                        this.repository.putCategoryViewItem(category);
                        categories.add(category);
                    }
                }
                this.repository.categoriesLiveData.setValue(categories);
            }
        }
    }
}
