/*
 * Finishes each options save: it detaches itself and clears saveTask, then, if another save was
 * requested while this one ran, starts a new StartTask with the current data. This keeps one save
 * running at a time while the latest changes still get written.
 */
package yo.host.storage;

import android.support.annotation.MainThread;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class OptionsSaveListener implements EventListener {
    final Options options;

    OptionsSaveListener(Options options) {
        this.options = options;
    }

    @Override
    @MainThread
    public void onEvent(Event event) {
        this.options.saveTask.onFinishSignal.removeListener(this.options.saveListener);
        this.options.saveTask = null;
        if (!this.options.saveRequested) {
            return;
        }
        // A save was requested while the previous one was running, save again
        this.options.saveRequested = false;
        this.options.saveTask = this.options.new StartTask();
        this.options.saveTask.onFinishSignal.add(this.options.saveListener);
        this.options.saveTask.start();
        AppLog.debug("Options, save finish");
    }
}
