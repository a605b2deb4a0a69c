/*
 * On each event, restarts the fragment's idle timer once the app is ready, and always records the
 * current wall-clock time in startTimeMs, even before ready.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TimeEventListener implements EventListener {
    final MainFragment activity;

    TimeEventListener(MainFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Event event) {
        if (this.activity.appReady) {
            this.activity.idleTimer.stop();
            this.activity.idleTimer.start();
        }
        this.activity.startTimeMs = System.currentTimeMillis();
    }
}
