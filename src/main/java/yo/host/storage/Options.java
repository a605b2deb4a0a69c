/*
 * Holds the app's single options JSON, read from disk at startup and written back after changes.
 * createWithPath makes the static instance, OptionsLoadTask fills it and marks it loaded, and only
 * after allowModifications does invalidate reach JsonHolder instead of throwing. doValidate, on
 * the main thread, asks the model's options loader to save and then starts a disk save task. Reads
 * may come from any thread once loaded; creating objects, invalidating and saving are held to the
 * main thread. One save task runs at a time: a request during a save sets saveRequested, and
 * OptionsSaveListener starts one more save when the running one finishes.
 */
package yo.host.storage;

import android.support.annotation.MainThread;
import android.support.annotation.UiThread;

import com.crashlytics.android.Crashlytics;

import app.runtime.App;
import app.runtime.AppLog;
import app.runtime.event.EventListener;
import app.runtime.event.Signal;
import app.json.JsonDiskSaveTask;
import app.json.JsonHolder;
import app.json.JsonUtil;
import j.a.property.Property;
import app.task.composite.TaskEvent;
import yo.host.AppHost;

public class Options extends JsonHolder {
    public static boolean useTestOptions = false;
    private static Options instance;
    /**
     * Non-null while a save is running; OptionsSaveListener clears it when the save finishes.
     */
    JsonDiskSaveTask saveTask;
    /**
     * Until allowModifications is called, invalidate throws.
     */
    private boolean modificationsAllowed;
    private String path = null;
    public Signal taskSignal = new Signal();
    public String name = null;
    private boolean loaded = false;
    /**
     * Set when save is called during a running save, so the listener saves once more afterwards.
     */
    boolean saveRequested = false;
    EventListener saveListener = new OptionsSaveListener(this);

    /**
     * Save task built from the current path and data; before writing it dispatches a "start"
     * TaskEvent on taskSignal.
     */
    class StartTask extends JsonDiskSaveTask {
        public StartTask() {
            super(Options.this.path, Options.this.getData());
        }

        @Override
        protected void doStart() {
            TaskEvent event = new TaskEvent("start");
            event.setTarget(this);
            Options.this.taskSignal.dispatch(event);
            super.doStart();
        }
    }

    public void allowModifications() {
        this.modificationsAllowed = true;
    }

    public String getPath() {
        return this.path;
    }

    public synchronized void markLoaded(boolean status) {
        this.loaded = true;
    }

    /**
     * Replaces the static instance with a new one that starts unloaded; the constructor logs an
     * error when one already existed.
     */
    public static Options createWithPath(String path) {
        instance = new Options();
        instance.path = path;
        return instance;
    }

    /**
     * The loaded options, from any thread (listeners attach from the GL thread too).
     */
    public static Options getInstance() {
        return getLoadedInstance();
    }

    /**
     * autoCreate true means the caller will write, so it requires the main thread; false only
     * requires the options to be loaded.
     */
    public static Options getInstance(boolean autoCreate) {
        return autoCreate ? getMainThreadInstance() : getLoadedInstance();
    }

    public static Options getLoadedInstance() {
        if (instance.loaded) {
            return instance;
        }
        throw new IllegalStateException("Options are not loaded yet");
    }

    @Override
    public Property invalidate() {
        if (this.modificationsAllowed) {
            super.invalidate();
            return this;
        }
        throw new IllegalStateException("Options modification is not allowed yet");
    }

    /**
     * Throws off the main thread, and also throws through getLoadedInstance until loading has
     * finished.
     */
    @UiThread
    public static Options getMainThreadInstance() {
        if (Thread.currentThread() == App.getInstance().mainThreadController.getThread()) {
            return getLoadedInstance();
        }
        throw new RuntimeException("Not main thread");
    }

    public static Options getCurrentInstance() {
        return instance;
    }

    public Options() {
        if (instance != null) {
            AppLog.error("Options already created");
        }
    }

    /**
     * Skips saving and records an exception when the data is null.
     */
    @Override
    @MainThread
    protected void doValidate() {
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
            throw new RuntimeException("Not main thread");
        } else if (getMainThreadInstance().getData() == null) {
            Crashlytics.logException(new IllegalStateException("Options.getData() is null, skipped"));
        } else {
            AppHost.getInstance().getModel().getOptionsLoader().saveOptions();
            save();
        }
    }

    /**
     * A missing path skips the save, and a call during a running save only sets saveRequested.
     */
    @MainThread
    private void save() {
        AppLog.debug("Options.save()");
        if (Thread.currentThread() != App.getInstance().mainThreadController.getThread()) {
            throw new RuntimeException("Not main thread");
        } else if (this.path == null) {
            AppLog.error("Options.save(), path missing, skipped");
        } else if (this.saveTask != null) {
            AppLog.debug("Options.save(), Attemt to save while saving");
            this.saveRequested = true;
        } else {
            this.saveTask = new StartTask();
            this.saveTask.onFinishSignal.add(this.saveListener);
            this.saveTask.start();
        }
    }

    @Override
    public String toString() {
        return JsonUtil.toText(getData());
    }
}
