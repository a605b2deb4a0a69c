/*
 * When the watched guide dispatches finishSignal, this clears the manager's currentGuide and
 * detaches itself from that guide, so it fires once per guide.
 */
package yo.activity.guide;

import app.runtime.event.Event;
import app.runtime.event.EventListener;

/**
 * A guide the manager started has ended: the manager has none running any more.
 */
class GuideFinishListener implements EventListener {
    final GuideManager manager;

    GuideFinishListener(GuideManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(Event e) {
        Guide guide = manager.currentGuide;
        if (guide == null) {
            return;
        }
        guide.finishSignal.removeListener(this);
        manager.currentGuide = null;
    }
}
