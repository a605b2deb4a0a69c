/*
 * Has the showcase repository prepare its results in doRun. In doFinish it clears the repository's
 * loadTask reference and publishes the items as a successful Resource, which CategoryListObserver
 * merges into the category list.
 */
package yo.host.ui.landscape.repository;

import app.task.composite.TaskEvent;
import yo.lib.model.location.database.IOExecutorTask;

class ShowcaseLoadTask extends IOExecutorTask {
    final ShowcaseItemRepository repository;

    ShowcaseLoadTask(ShowcaseItemRepository showcaseItemRepository) {
        this.repository = showcaseItemRepository;
    }

    @Override
    protected void doRun() {
        this.repository.prepareResults();
    }

    @Override
    protected void doFinish(TaskEvent e) {
        this.repository.loadTask = null;
        this.repository.itemsLiveData.setValue(Resource.success(this.repository.items));
    }
}
