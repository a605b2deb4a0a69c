/*
 * Handles a landscape import task's finish signal by detaching itself, clearing the model's import
 * toggle and, only when the task has no error, marking the model imported and passing the result
 * URI to importUri.
 */
package yo.host.ui.landscape.viewmodel;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import yo.host.ui.landscape.viewmodel.data2.ToggleOption;
import yo.lib.yogl.stage.landscape.LandscapeImportTask;

class ImportTaskListener implements EventListener {

    ImportTaskListener(LandscapeOrganizerViewModel model, LandscapeImportTask task) {
        this.model = model;
        this.task = task;
    }

    @Override
    public void onEvent(Event event) {
        // Detaching first keeps this listener from handling the same task's signal again.
        task.onFinishSignal.remove(this);

        // import is finished, reset flag
        model.importState.setValue(ToggleOption.OFF);

        if(task.getError() != null) {
            return;
        }

        model.imported = true;
        String uri = task.getResultUri().toString();

        LandscapeOrganizerViewModel.importUri(model, uri, null, -1);
    }

    final LandscapeOrganizerViewModel model;
    final LandscapeImportTask task;
}
