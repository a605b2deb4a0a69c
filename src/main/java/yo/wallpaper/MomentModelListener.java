/*
 * On each moment-model change, flushes the current thread's deferrer, then asks the controller's
 * model to update its background.
 */
package yo.wallpaper;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.thread.ThreadRegistry;

class MomentModelListener implements EventListener {
    final BackgroundUpdater background;

    MomentModelListener(BackgroundUpdater background) {
        this.background = background;
    }

    @Override
    public void onEvent(Event e) {
        AppLog.debug("BackgroundUpdate.onMomentModelChange()");
        // The flush runs first so that deferred work is done before the background is recomputed.
        ThreadRegistry.current().getDeferrer().flush();
        background.controller.getModel().updateBackground();
    }
}
