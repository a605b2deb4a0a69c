/*
 * Opens the alarm guide panel and subscribes the handler's ring listener to its finish event, but
 * only while the fragment is not loaded. GuideEventListener removes that listener again when the
 * panel finishes.
 */
package yo.activity;

import app.ui.location.HudExtraPanel;

class ShowGuideRunnable implements Runnable {
        final AlarmHandler alarmHandler;

        ShowGuideRunnable(AlarmHandler alarmHandler) {
            this.alarmHandler = alarmHandler;
        }

        public void run() {
            if (!this.alarmHandler.fragment.isLoaded()) {
                HudExtraPanel panel = this.alarmHandler.getHostModel().getStageHolder().debugView.getExtraPanel();
                panel.onFinish.add(this.alarmHandler.ringListener);
                panel.open();
            }
        }
    }
