/*
 * Handles ticks of the alarm handler's screen-off timer. Each tick cancels the timer, then either
 * releases the screen or restarts the timer for the time that remains.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

class TimeoutListener implements EventListener {
        final AlarmHandler alarmHandler;

        TimeoutListener(AlarmHandler alarmHandler) {
            this.alarmHandler = alarmHandler;
        }

        public void onEvent(Event event) {
            // Does nothing once the timer has been cleared. If the screen is no longer kept on,
            // the timer simply stays cancelled.
            if (this.alarmHandler.timer != null) {
                this.alarmHandler.cancelTimer();
                if (this.alarmHandler.getMainActivity().isKeepScreenOn()) {
                    // Elapsed time counts from the fragment's start time. For example, with a
                    // timeout of 60000 ms, an elapsed 45000 ms restarts the timer for 15000 ms,
                    // and an elapsed 60000 ms or more releases the screen.
                    long elapsed = System.currentTimeMillis() - this.alarmHandler.fragment.getStartTime();
                    if (elapsed >= this.alarmHandler.screenOffTimeout) {
                        this.alarmHandler.getMainActivity().releaseScreen();
                    } else {
                        this.alarmHandler.startTimer(this.alarmHandler.screenOffTimeout - elapsed);
                    }
                }
            }
        }
    }
