package yo.activity;

import app.runtime.event.Event;
import app.runtime.event.EventListener;
import app.ui.location.HudExtraPanel;

/**
 * Unsubscribes first so one finish event is handled once, then runs the panel result on the UI
 * thread.
 */
class GuideEventListener implements EventListener {
    final AlarmHandler fragment;

    GuideEventListener(AlarmHandler t) {
        this.fragment = t;
    }

    public void onEvent(Event event) {
        HudExtraPanel hudPanel = this.fragment.getHostModel().getStageHolder().debugView.getExtraPanel();
        hudPanel.onFinish.remove(this.fragment.ringListener);
        this.fragment.getMainActivity().runOnUiThread(new GuideActionRunnable(this, hudPanel.result));
    }
}
