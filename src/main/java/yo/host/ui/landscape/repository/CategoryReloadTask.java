/*
 * Reloads one category's items and reports the outcome as a LandscapeName through the repository's
 * reload result. doRun hides the category, remembers its first visible item, reloads, then makes
 * visible the item with the same title in the refreshed data. doFinish then drops the category
 * from both the id map and the published list when the result is marked selected, and posts the
 * result.
 */
package yo.host.ui.landscape.repository;

import app.runtime.AppLog;
import app.collections.ListUtils;
import app.task.composite.TaskEvent;
import rs.lib.util.GeneralUtils;
import yo.host.ui.landscape.LandscapeCategory;
import yo.host.ui.landscape.LandscapeItem;
import yo.host.ui.landscape.viewmodel.data.LandscapeName;
import yo.lib.model.location.database.IOExecutorTask;

class CategoryReloadTask extends IOExecutorTask<LandscapeName> {
    final String categoryId;
    final LandscapeViewItemRepository repository;

    CategoryReloadTask(LandscapeViewItemRepository repository, String categoryId) {
        this.repository = repository;
        this.categoryId = categoryId;
    }

    @Override
    protected void doRun() {
        LandscapeCategory category = this.repository.getCategory(this.categoryId);
        GeneralUtils.assertNotNull(category, String.format("Category NOT found %s", this.categoryId));
        // A missing category ends the run with no result set, and doFinish then returns without
        // posting anything.
        if (category == null) {
            AppLog.warn(String.format("Category NOT found %s", this.categoryId));
            return;
        }
        category.visible = false;
        LandscapeItem item = ListUtils.find(category.items, new FlaggedItemCondition(this));
        this.repository.loadCategoryItems(this.categoryId);
        if (item != null) {
            LandscapeItem freshItem = this.repository.findItemById(item.title);
            if (freshItem != null) {
                freshItem.visible = true;
            }
        }
        LandscapeName landscapeName = new LandscapeName(this.categoryId);
        // For categories other than user, selected means the category still has no items after the
        // reload, so doFinish removes it. The user category is never removed here.
        if (!"user".equals(category.groupId)) {
            landscapeName.selected = category.items.isEmpty();
        }
        setResult(landscapeName);
    }

    @Override
    protected void doFinish(TaskEvent e) {
        LandscapeName name = (LandscapeName) getResult();
        if (name == null) {
            return;
        }
        if (name.selected) {
            LandscapeCategory category = this.repository.categoriesById.remove(this.categoryId);
            if (category != null) {
                this.repository.getCategories().getValue().remove(category);
            }
        }
        this.repository.reloadResultLiveData.setValue(name);
    }
}
