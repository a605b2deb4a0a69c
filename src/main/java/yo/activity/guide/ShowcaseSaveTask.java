/*
 * IO task that saves a ShowcaseWithGroups through the given LandscapeShowcaseRepository when the
 * IOExecutorTask base runs its overridden doRun hook.
 */
package yo.activity.guide;

import yo.lib.model.landscape.LandscapeShowcaseRepository;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;
import yo.lib.model.location.database.IOExecutorTask;

class ShowcaseSaveTask extends IOExecutorTask {
    final NewLandscapeViewModel model;

    final ShowcaseWithGroups groups;

    final LandscapeShowcaseRepository repository;

    ShowcaseSaveTask(NewLandscapeViewModel model, LandscapeShowcaseRepository repository, ShowcaseWithGroups groups) {
        this.model = model;
        this.repository = repository;
        this.groups = groups;
    }

    @Override
    protected void doRun() {
        repository.save(groups);
    }
}
