/*
 * Handles the finish event of the HUD extra panel that serves as the alarm guide.
 */
package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.location.HudExtraPanel;

class GuideEventListener implements EventListener {
    final AlarmHandler alarmHandler;

    GuideEventListener(AlarmHandler alarmHandler) {
        this.alarmHandler = alarmHandler;
    }

    public void onEvent(Event event) {
        HudExtraPanel hudPanel = this.alarmHandler.getHostModel().getStageHolder().debugView.getExtraPanel();
        // The handler's ring listener is removed from the panel first. The panel's result code is
        // read now and handed to a runnable that runs on the UI thread.
        hudPanel.onFinish.remove(this.alarmHandler.ringListener);
        this.alarmHandler.getMainActivity().runOnUiThread(new GuideActionRunnable(this, hudPanel.result));
    }
}
