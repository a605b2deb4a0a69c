package yo.activity;

import app.ui.location.HudExtraPanel;

/**
 * Runs only while the fragment is not loaded; it listens for the panel's finish and then opens it.
 */
class ShowGuideRunnable implements Runnable {
        final AlarmHandler fragment;

        ShowGuideRunnable(AlarmHandler t) {
            this.fragment = t;
        }

        public void run() {
            if (!this.fragment.fragment.isLoaded()) {
                HudExtraPanel panel = this.fragment.getHostModel().getStageHolder().debugView.getExtraPanel();
                panel.onFinish.add(this.fragment.ringListener);
                panel.open();
            }
        }
    }
