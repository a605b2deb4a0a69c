/*
 * When run, passes the stored GroupEntity to update on the showcase repository taken from the
 * shared YoRepository; it overrides only doRun and sets no result.
 */
package yo.host.ui.landscape.repository;

import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.location.database.IOExecutorTask;
import yo.lib.model.repository.YoRepository;

class ShowcaseUpdateTask extends IOExecutorTask {
    final GroupEntity entity;
    final ShowcaseItemRepository repository;

    ShowcaseUpdateTask(ShowcaseItemRepository showcaseItemRepository, GroupEntity groupEntity) {
        this.repository = showcaseItemRepository;
        this.entity = groupEntity;
    }

    @Override
    protected void doRun() {
        YoRepository.geti().getShowcaseRepository().update(this.entity);
    }
}
