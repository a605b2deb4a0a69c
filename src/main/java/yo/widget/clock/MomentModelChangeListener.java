/*
 * Redraws the clock widget whenever its moment model reports a change, unless the controller is
 * paused.
 */
package yo.widget.clock;

import app.runtime.AppLog;
import app.runtime.event.Event;
import app.runtime.event.EventListener;

class MomentModelChangeListener implements EventListener {
    final ClockWidgetController controller;

    MomentModelChangeListener(ClockWidgetController clockWidgetController) {
        this.controller = clockWidgetController;
    }

    @Override
    public void onEvent(Event e) {
        if (AppLog.debugEnabled) {
            AppLog.debug("ClockWidgetController.onMomentModelChange()");
        }
        // Changes while paused are dropped, not queued, so an update is needed when resuming.
        if (!this.controller.paused) {
            this.controller.update();
        }
    }
}
