package yo.activity;

/**
 * Shows the handler's current alarmInstance when run.
 */
class ShowRunnable implements Runnable {
        final AlarmHandler fragment;

        ShowRunnable(AlarmHandler t) {
            this.fragment = t;
        }

        public void run() {
            this.fragment.startRinging(this.fragment.alarmInstance);
        }
    }
