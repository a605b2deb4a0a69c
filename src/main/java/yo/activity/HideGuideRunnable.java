/*
 * Closes the alarm guide panel, but only while the fragment is not loaded.
 */
package yo.activity;

import app.ui.location.HudExtraPanel;

class HideGuideRunnable implements Runnable {
        final AlarmHandler alarmHandler;

        HideGuideRunnable(AlarmHandler alarmHandler) {
            this.alarmHandler = alarmHandler;
        }

        public void run() {
            if (!this.alarmHandler.fragment.isLoaded()) {
                HudExtraPanel panel = this.alarmHandler.getHostModel().getStageHolder().debugView.getExtraPanel();
                // A panel that is already closed is left untouched.
                if (panel.isOpen()) {
                    panel.close();
                }
            }
        }
    }
