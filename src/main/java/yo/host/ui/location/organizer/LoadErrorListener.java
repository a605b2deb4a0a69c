package yo.host.ui.location.organizer;

import app.runtime.LoaderError;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

class LoadErrorListener implements EventListener {
    final LocationOrganizer organizer;


    LoadErrorListener(LocationOrganizer organizer) {
        this.organizer = organizer;
    }

    @Override
    public void onEvent(Event event) {
        TaskEvent taskEvent = (TaskEvent)event;
        // The error is read from infoTask, so infoTask must not be null when this fires.
        LoaderError error = this.organizer.infoTask.getError();
        taskEvent.consume();
        this.organizer.resetLocations();
        this.organizer.lastResult = taskEvent;
        this.organizer.lastError = error;
    }
}
