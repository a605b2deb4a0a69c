/*
 * Opens the debug HUD header at startup when debug logging is enabled and the header is not
 * already open.
 */
package yo.activity;

import app.runtime.AppLog;
import app.ui.location.HudHeader;

class StartupCheckRunnable implements Runnable {
        final MainFragment fragment;

        StartupCheckRunnable(MainFragment fragment) {
            this.fragment = fragment;
        }

        public void run() {
            HudHeader panel = this.fragment.glController.getStageHolder().debugView.getHeader();
            if (AppLog.debugEnabled && !panel.isOpen()) {
                panel.open();
            }
        }
    }
