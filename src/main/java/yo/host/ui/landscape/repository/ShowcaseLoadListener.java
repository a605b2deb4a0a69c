/*
 * Takes a finished task event, reads the ShowcaseWithGroups result from its task and passes it to
 * handleUpdateTaskFinished. It expects a TaskEvent whose task is a ResultTask; any other event
 * fails the casts.
 */
package yo.host.ui.landscape.repository;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.ResultTask;
import app.task.composite.TaskEvent;
import yo.lib.model.landscape.cache.ShowcaseWithGroups;

class ShowcaseLoadListener implements EventListener {
    final ShowcaseItemRepository repository;

    ShowcaseLoadListener(ShowcaseItemRepository showcaseItemRepository) {
        this.repository = showcaseItemRepository;
    }

    @Override
    public void onEvent(Event e) {
        ShowcaseWithGroups result = (ShowcaseWithGroups) ((ResultTask) ((TaskEvent) e).getTask()).getResult();
        this.repository.handleUpdateTaskFinished(result);
    }
}
