/*
 * Base for asynchronous requests: a subclass's execute hands work to the executor set beforehand,
 * the work stores its result through setData, setSuccess and setFinished, and completion is
 * announced by dispatching on listeners.
 */
package yo.radar.cache;

import android.support.annotation.UiThread;

import app.runtime.event.Signal;
import yo.radar.overlay.RadarSource;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractRequest<T> {

    private boolean success;
    private boolean finished;

    protected RadarSource callback;
    private T data;
    private Executor executor;
    /**
     * Completion signal; RequestManager.start registers a one-shot CompletionListener here before
     * it calls execute.
     */
    public Signal listeners = new Signal();

    public static AtomicInteger counter = new AtomicInteger();

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }


    public void setData(T data) {
        this.data = data;
    }

    /**
     * Call only after setExecutor, because subclasses submit their work to getExecutor().
     */
    @UiThread
    public abstract void execute();

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setCallback(RadarSource callback) {
        this.callback = callback;
    }
}
