package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * Acts only while a timer is pending. With keep-screen-on, the screen is released if idle time has
 * reached the timeout; otherwise the timer restarts for the rest.
 */
class TimeoutListener implements EventListener {
        final AlarmHandler fragment;

        TimeoutListener(AlarmHandler t) {
            this.fragment = t;
        }

        public void onEvent(Event event) {
            if (this.fragment.timer != null) {
                this.fragment.cancelTimer();
                if (this.fragment.getMainActivity().isKeepScreenOn()) {
                    long k = System.currentTimeMillis() - this.fragment.fragment.getStartTime();
                    if (k >= this.fragment.screenOffTimeout) {
                        this.fragment.getMainActivity().releaseScreen();
                    } else {
                        // For example, with a 60000 ms timeout and 45000 ms idle, the timer
                        // restarts for 15000 ms.
                        this.fragment.startTimer(this.fragment.screenOffTimeout - k);
                    }
                }
            }
        }
    }
