/*
 * CachedFileTask subscribes this to its master task's error signal. It passes the event on so the
 * caller's task reports the same failure, and the cast expects that signal to carry TaskEvent
 * instances.
 */
package app.download;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.task.composite.TaskEvent;

class ErrorListener implements EventListener {
    final CachedFileTask owner;

    ErrorListener(CachedFileTask owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Event event) {
        owner.retranslateOnError((TaskEvent) event);
    }
}
