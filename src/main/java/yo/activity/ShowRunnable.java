/*
 * Starts ringing for the alarm instance the handler holds when the runnable runs, not when it was
 * created.
 */
package yo.activity;

class ShowRunnable implements Runnable {
        final AlarmHandler alarmHandler;

        ShowRunnable(AlarmHandler alarmHandler) {
            this.alarmHandler = alarmHandler;
        }

        public void run() {
            this.alarmHandler.startRinging(this.alarmHandler.alarmInstance);
        }
    }
