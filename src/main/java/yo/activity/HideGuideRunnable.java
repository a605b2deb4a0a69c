package yo.activity;

import app.ui.location.HudExtraPanel;

/**
 * Closes the extra panel only when the fragment is not loaded and the panel is open.
 */
class HideGuideRunnable implements Runnable {
        final AlarmHandler fragment;

        HideGuideRunnable(AlarmHandler t) {
            this.fragment = t;
        }

        public void run() {
            if (!this.fragment.fragment.isLoaded()) {
                HudExtraPanel panel = this.fragment.getHostModel().getStageHolder().debugView.getExtraPanel();
                if (panel.isOpen()) {
                    panel.close();
                }
            }
        }
    }
