/*
 * Passes Timer events to AutoRepeater: each event is logged with the repeater's name and then runs
 * its callback.
 */
package app.runtime;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class RepeatTickListener implements EventListener {
    final AutoRepeater repeater;

    RepeatTickListener(AutoRepeater repeater) {
        this.repeater = repeater;
    }

    @Override
    public void onEvent(Event e) {
        AppLog.debug("AutoRepeater.onRetryTick(), name=" + repeater.name);
        repeater.runCallback();
    }
}
