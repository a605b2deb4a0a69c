package yo.host.ui.location.organizer;

import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

class SuggestionsFinishListener implements EventListener {
    final LocationOrganizer organizer;


    SuggestionsFinishListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent taskEvent = (TaskEvent)event;
        Task2 task = this.organizer.suggestionsTask;
        this.organizer.stopLoading();
        LoaderError error = task.getError();
        // The event is consumed and the locations are reset. The error and event are kept for
        // later use.
        taskEvent.consume();
        this.organizer.resetLocations();
        this.organizer.lastError = error;
        this.organizer.lastResult = taskEvent;
    }
}
