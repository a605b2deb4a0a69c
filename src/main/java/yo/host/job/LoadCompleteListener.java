/*
 * Listens for a weather load task's finish signal. On the event it casts the task to
 * WeatherLoadTask, removes itself from the signal and, unless the task was cancelled, calls
 * finishJob with the job id and whether the task reported an error.
 */
package yo.host.job;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.Task2;
import app.task.composite.TaskEvent;

import yo.lib.model.weather.WeatherLoadTask;

/**
 * Finishes the weather job when the weather load task completes.
 */
class LoadCompleteListener implements EventListener {
    final WeatherJobService service;
    final int jobId;

    LoadCompleteListener(WeatherJobService service, int jobId) {
        this.service = service;
        this.jobId = jobId;
    }

    @Override
    public void onEvent(Event e) {
        Task2 task = (WeatherLoadTask) ((TaskEvent) e).getTask();
        task.getError();
        task.onFinishSignal.remove(this);
        if (task.isCancelled()) return;
        boolean error = task.getError() != null;
        service.finishJob(jobId, error);
    }
}
