/*
 * Applies the alarm guide panel's result code on the UI thread. Code 1 snoozes the alarm and
 * finishes the activity, code 2 dismisses the alarm, and any other code does nothing.
 */
package yo.activity;

class GuideActionRunnable implements Runnable {
    final int action;
    final GuideEventListener listener;

    GuideActionRunnable(GuideEventListener listener, int code) {
        this.listener = listener;
        this.action = code;
    }

    public void run() {
        // Acts only when the fragment is not loaded and the handler still holds an alarm instance.
        if (!this.listener.alarmHandler.fragment.isLoaded() && this.listener.alarmHandler.alarmInstance != null) {
            if (this.action == 1) {
                this.listener.alarmHandler.snoozeAlarm();
                this.listener.alarmHandler.getMainActivity().finish();
            } else if (this.action == 2) {
                this.listener.alarmHandler.dismissAlarm();
            }
        }
    }
}
